/*
 * Example standing in for the host platform's message delivery: it puts a few rows into the
 * in-memory store, delivers one message to each of the six jobs through the real services and
 * prints the rows each job changed.
 */
package kd.bos.mservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.org.staff.StaffUseInParam;
import kd.odc.homs.mservice.PositionConsumerServiceImpl;
import kd.odc.homs.mservice.StaffUseActivityServiceImpl;
import kd.odc.homs.mservice.StaffUseSyncAddServiceImpl;

public class Example {
    private static final String ENTRY_APP = "1WXB5G9/BL46";
    private static final String DISMISSION_APP = "1WTT6K3V3TD/";

    public static void main(String[] args) throws Exception {
        HRBaseServiceHelper positions = new HRBaseServiceHelper("hbpm_position");
        positions.add("id", 101L, "org", 10L, "enable", "1");
        positions.add("id", 102L, "org", 10L, "enable", "1");
        positions.add("id", 201L, "org", 20L, "enable", "1");
        PositionConsumerServiceImpl positionService = new PositionConsumerServiceImpl();

        positionService.disableDarkPosition(message(Map.of("position", List.of(101L, 102L))));
        print("1. disable dark positions 101, 102", "hbpm_position");
        positionService.enableDarkPosition(message(Map.of("position", List.of(102L))));
        print("2. enable dark position 102", "hbpm_position");
        positionService.orgDisablePosition(message(Map.of("boid", 20L, "bsed", "2026-12-01")));
        print("3. disable the positions of org 20 from 2026-12-01", "hbpm_position");
        positionService.orgChangePosition(message(Map.of("scenesub", List.of(1110L, 1020L, 1120L), "boid", 10L,
                "tobedisableflag", true, "bsed", "2026-12-15", "afterOrgId", 40L)));
        print("4. org 10 changes: scenes 1110, 1020, 1120 (to org 40)", "hbpm_position");

        seedStaff(1000L, 1L, "ENTRY01", "LEAVE01");
        new HRBaseServiceHelper("haos_personstaffinfo").add("candidate", 501L, "orgperson", 601L, "status", "1");
        new StaffUseActivityServiceImpl().staffUseActivity(message(new ArrayList<>(List.of(
                param(500L, 600L, 1000L, "ENTRY01", new Date()), param(501L, 601L, 1000L, "LEAVE01", new Date())))));
        print("5. entry of candidate 500, dismissal of dep-emp 601: staff info", "haos_personstaffinfo");
        print("5. ... and the consumed activities", "haos_staffactivity");

        new StaffUseSyncAddServiceImpl().staffUseSyncAdd(message(new ArrayList<>(List.of(7001L, 7002L))));
        print("6. sync staff info of persons 7001, 7002", "haos_staffsync");
    }

    /** Org team, org parameters and the entry and dismissal activities of one org. */
    public static void seedStaff(Long orgTeamId, Long orgId, String entryNumber, String dismissionNumber) {
        new HRBaseServiceHelper("haos_orgteam").add("id", orgTeamId, "org.id", orgId);
        new HRBaseServiceHelper("homs_staffparam").add("org", orgId, "effectoccupation", false, "effectrelease", false,
                "occupationactivity", entryNumber, "releaseactivity", dismissionNumber);
        new HRBaseServiceHelper("hrcs_activity").add("number", entryNumber, "app", ENTRY_APP);
        new HRBaseServiceHelper("hrcs_activity").add("number", dismissionNumber, "app", DISMISSION_APP);
    }

    public static StaffUseInParam param(Long candidateId, Long depEmpId, Long orgTeamId, String changeEventNumber, Date effDate) {
        StaffUseInParam param = new StaffUseInParam();
        param.setCandidateId(candidateId);
        param.setDepEmpId(depEmpId);
        param.setOrgTeamId(orgTeamId);
        param.setChangeEventNumber(changeEventNumber);
        param.setEffDate(effDate);
        return param;
    }

    /** A message as the platform delivers it: the content Java-serialized in Base64 under "msgContent". */
    public static DynamicObject message(Object content) {
        DynamicObject message = new DynamicObject();
        message.set("msgContent", SerializationUtils.serializeToBase64(content));
        return message;
    }

    private static void print(String job, String entityName) {
        System.out.println(job);
        Arrays.stream(new HRBaseServiceHelper(entityName).query("id", new QFilter[0]))
                .forEach(row -> System.out.println("    " + row));
    }
}
