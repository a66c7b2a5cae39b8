/* Stand-in for the HR org module's system parameters: per org, read from "homs_staffparam" rows. */
package kd.hr.homs.business.service.helper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class SystemParamHelper {
    public static Map<Long, Boolean> getStaffEffectOccupationParameter(Set<Long> orgIds) {
        return read(orgIds, row -> (Boolean) row.get("effectoccupation"));
    }

    public static Map<Long, Map<String, Object>> getStaffOccupationActivityParameter(Set<Long> orgIds) {
        return read(orgIds, row -> Collections.singletonMap("number", row.get("occupationactivity")));
    }

    public static Map<Long, Boolean> getStaffEffectReleaseParameter(Set<Long> orgIds) {
        return read(orgIds, row -> (Boolean) row.get("effectrelease"));
    }

    public static Map<Long, Map<String, Object>> getStaffReleaseActivityParameter(Set<Long> orgIds) {
        return read(orgIds, row -> Collections.singletonMap("number", row.get("releaseactivity")));
    }

    private static <T> Map<Long, T> read(Set<Long> orgIds, Function<DynamicObject, T> parameter) {
        Map<Long, T> parameters = new HashMap<>();
        QFilter orgFilter = new QFilter("org", "in", orgIds);
        for (DynamicObject row : new HRBaseServiceHelper("homs_staffparam").query("org", new QFilter[]{orgFilter})) {
            parameters.put(row.getLong("org"), parameter.apply(row));
        }
        return parameters;
    }
}
