/* Stand-in for the HR org module's org team repository, reading "haos_orgteam" rows (id, org.id). */
package kd.hr.haos.business.domain.repository.orgteam;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OTQueryRepository {
    private static final OTQueryRepository INSTANCE = new OTQueryRepository();

    public static OTQueryRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] queryOrgById(Collection<Long> ids) {
        return new HRBaseServiceHelper("haos_orgteam").query("id, org.id", new QFilter[]{new QFilter("id", "in", ids)});
    }
}
