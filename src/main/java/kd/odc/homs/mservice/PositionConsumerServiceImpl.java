/*
 * Consumes position-related messages and forwards them to two application services: a
 * dark-position service for enabling, disabling and leader reporting, and an org-position service
 * for org disable and org change handling. Each public handler first calls getMsgContent, which
 * decodes a Base64-serialized map from the message, and stops at once if nothing was decoded. The
 * handlers then read keys such as position, boid and bsed from that map. parseLong and parseDate
 * turn the loosely typed values into Long and Date before they are passed on.
 */
package kd.odc.homs.mservice;

import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbpm.business.application.impl.position.DarkPositionApplicationImpl;
import kd.hrmp.hbpm.business.application.impl.position.OrgPositionMessageApplicationImpl;
import kd.hrmp.hbpm.business.application.position.IDarkPositionApplication;
import kd.hrmp.hbpm.business.application.position.IOrgPositionMessageApplication;
import kd.odc.homs.mservice.api.IPositionConsumerService;

public class PositionConsumerServiceImpl implements IPositionConsumerService {
    private static final Log LOG = LogFactory.getLog(PositionConsumerServiceImpl.class);

    /**
     * Both delegates are public and non-final fields built with each instance, so a caller can
     * swap either one before a handler runs.
     */
    public IDarkPositionApplication darkPositionApplication = new DarkPositionApplicationImpl();
    public IOrgPositionMessageApplication orgPositionMessageApplication = new OrgPositionMessageApplicationImpl();

    @Override
    public void disableDarkPosition(DynamicObject messageContext) {
        // getMsgContent returns null for a null context or an empty msgContent string; an empty
        // map is also skipped so the delegate is never called with nothing.
        Map<String, Object> msgContent = this.getMsgContent(messageContext);
        if (msgContent == null || msgContent.isEmpty()) {
            return;
        }

        // The position value is an unchecked cast, so its elements are not confirmed to be Long
        // until the delegate reads them.
        List<Long> darkPositionIds = (List) msgContent.get("position");
        darkPositionApplication.disableDarkPosition(darkPositionIds);
    }

    @Override
    public void enableDarkPosition(DynamicObject messageContext) {
        Map<String, Object> msgContent = this.getMsgContent(messageContext);
        if (msgContent == null || msgContent.isEmpty()) {
            return;
        }
        List<Long> darkPositionIds = (List) msgContent.get("position");
        darkPositionApplication.enableDarkPosition(darkPositionIds);

    }

    @Override
    public void orgDisablePosition(DynamicObject messageContext) {
        Map<String, Object> msgContent = this.getMsgContent(messageContext);
        if (msgContent == null || msgContent.isEmpty()) {
            return;
        }

        // parseLong only understands String, Long and Integer, and parseDate only String and Date;
        // any other or missing value reaches the delegate as null.
        Long orgId = this.parseLong(msgContent.get("boid"));
        Date orgDisableDate = this.parseDate(msgContent.get("bsed"));
        orgPositionMessageApplication.orgDisablePosition(Collections.singletonList(orgId), orgDisableDate);
    }

    /**
     * 组织变更消息，变更岗位
     * 按场景id 1110、1020、1120 分别处理
     */
    @Override
    public void orgChangePosition(DynamicObject messageContext) {
        LOG.info("msghandle_orgChangePosition start");
        Map<String, Object> msgContent = this.getMsgContent(messageContext);
        LOG.info("msghandle_orgChangePosition msgcontent {}", msgContent);
        if (msgContent == null || msgContent.isEmpty()) {
            LOG.info("msghandle_orgChangePosition end");
            return;
        }
        // A missing datastatus defaults to "1", so only messages without a status or with status
        // "1" go on; for example "0" returns here.
        if (!HRStringUtils.equals("1", msgContent
                .getOrDefault("datastatus", "1")
                .toString())) {
            return;
        }
        // The three scene checks are independent ifs, so one message whose scenesub holds several
        // codes runs each matching branch in the order 1110, 1020, 1120.
        List<Long> scenesub = (List<Long>) msgContent.get("scenesub");
        //1、场景1110
        if (!CollectionUtils.isEmpty(scenesub) && scenesub.contains(1110L)) {
            Object toBeDisableFlag = msgContent.get("tobedisableflag");
            Object orgId = msgContent.get("boid");
            if (Objects.isNull(toBeDisableFlag) || Objects.isNull(orgId)) {
                LOG.info(String.format(Locale.ROOT, "the params hasNull orgId: %s , toBeDisableFlag : %s", orgId, toBeDisableFlag));
                return;
            }
            //是否转不承接； 0否；1是
            String toBeDisable = "0";
            // The flag is cast straight to Boolean; true becomes "1" and false keeps "0".
            if ((Boolean) toBeDisableFlag) {
                //是
                toBeDisable = "1";
            }
            orgPositionMessageApplication.orgChangePosition(Collections.singletonList(this.parseLong(orgId)), toBeDisable);
        }

        //2、场景1020
        if (!CollectionUtils.isEmpty(scenesub) && scenesub.contains(1020L)) {
            Long orgId = this.parseLong(msgContent.get("boid"));
            Date bsed = this.parseDate(msgContent.get("bsed"));
            if (bsed == null) {
                return;
            }
            darkPositionApplication.handleLeaderDardPositionUpReport(orgId, bsed);
        }
        //3、场景1120
        if (!CollectionUtils.isEmpty(scenesub) && scenesub.contains(1120L)) {
            Object adminOrgId = msgContent.get("boid");
            // In this scene boid is passed as the admin org and afterOrgId as the org the
            // positions move to.
            Object orgId = msgContent.get("afterOrgId");
            Date bsed = this.parseDate(msgContent.get("bsed"));
            // The date is checked before the ids, so a missing or unparsable bsed returns without
            // writing the null-params log.
            if (bsed == null) {
                return;
            }
            if (Objects.isNull(adminOrgId) || Objects.isNull(orgId)) {
                LOG.info(String.format(Locale.ROOT, "change org message the params hasNull adminOrgId is %1$s, orgId: %2$s, bsed : %3$s", adminOrgId, orgId, bsed));
                return;
            }
            orgPositionMessageApplication.positionChangeOrg(this.parseLong(adminOrgId), this.parseLong(orgId), bsed);

        }

        LOG.info("msghandle_orgChangePosition end");
    }

    /**
     * Strings are parsed with HRDateTimeUtils.parseDate and a ParseException gives null; Date
     * values pass through unchanged; any other type gives null.
     */
    private Date parseDate(Object date) {
        if (date == null) {
            LOG.info("bsed is null");
            return null;
        }
        if (date instanceof String) {
            try {
                return HRDateTimeUtils.parseDate((String) date);
            } catch (ParseException e) {
                LOG.info("parse bsed wrong");
                return null;
            }
        } else if (date instanceof Date) {
            return (Date) date;
        }
        return null;
    }

    /**
     * A non-numeric String makes Long.parseLong throw NumberFormatException; an Integer is widened
     * through its text, e.g. 42 becomes "42" and then 42L.
     */
    private Long parseLong(Object orgId) {
        if (orgId instanceof String) {
            return Long.parseLong((String) orgId);
        } else if (orgId instanceof Long) {
            return (Long) orgId;
        } else if (orgId instanceof Integer) {
            return Long.parseLong(orgId + "");
        }
        return null;
    }

    private Map<String, Object> getMsgContent(DynamicObject messageContext) {
        if (messageContext == null) {
            LOG.info("the messageContext is null");
            return null;
        }
        // The msgContent field holds a Base64 string that is deserialized and cast unchecked to a
        // Map of keys to values.
        String msgContent = messageContext.getString("msgContent");
        if (HRStringUtils.isEmpty(msgContent)) {
            LOG.info("the msgContent is null or '' ");
            return null;
        }
        return (Map) SerializationUtils.deSerializeFromBase64(msgContent);
    }
}
