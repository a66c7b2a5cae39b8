/* Plain stand-in for the host platform's transaction handle: marking a rollback undoes nothing. */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    public void markRollback() {
    }

    @Override
    public void close() {
    }
}
