/* Stand-in for the HR org module's staff info repository, reading "haos_personstaffinfo" rows. */
package kd.hr.haos.business.domain.repository.staff;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OrgPersonStaffInfoRepository {
    private static final OrgPersonStaffInfoRepository INSTANCE = new OrgPersonStaffInfoRepository();

    public static OrgPersonStaffInfoRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] queryPersonStaffInfoByDepEmpIds(List<Long> depEmpIds) {
        return query(new QFilter("orgperson", "in", depEmpIds));
    }

    public DynamicObject[] queryPersonStaffInfoCandidateIds(List<Long> candidateIds) {
        return query(new QFilter("candidate", "in", candidateIds));
    }

    private DynamicObject[] query(QFilter filter) {
        return new HRBaseServiceHelper("haos_personstaffinfo").query("candidate, orgperson, status", new QFilter[]{filter});
    }
}
