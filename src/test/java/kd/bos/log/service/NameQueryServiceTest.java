/*
 * Calls NameQueryService's user, organisation, application and object name lookups, each with
 * account, locale and id, against seeded name tables, and checks localised results and the
 * placeholder texts for ids or locales with no name.
 */
package kd.bos.log.service;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.HostScript;
import kd.bos.host.Seed;

class NameQueryServiceTest {

    @BeforeEach
    void reset() {
        HostScript.reset();
        Seed.load("log-names");
    }

    @Test
    void namesComeInTheAskedLocaleAndUnknownIdsGiveTheDefaults() {
        // A user lookup returns name, user name, number and phone together.
        String out = HostScript.run("call kd.bos.log.service.NameQueryService getUserName acct zh_CN 1001",
            "call kd.bos.log.service.NameQueryService getOrgName acct zh_TW 100000",
            "call kd.bos.log.service.NameQueryService getAppName acct en_US 83bfebc8000017ac",
            "call kd.bos.log.service.NameQueryService getObjName acct zh_CN bos_user");
        assertTrue(out.contains("returned (张三,zhangsan,E001,13800000001)") && out.contains("returned 總部")
            && out.contains("returned Base service") && out.contains("returned 人员"), out);
        // An unknown user gets one placeholder per part and an empty phone; organisation 100000
        // has no en_US name, so its placeholder comes back.
        out = HostScript.run("call kd.bos.log.service.NameQueryService getUserName acct zh_CN 999",
            "call kd.bos.log.service.NameQueryService getOrgName acct en_US 100000",
            "call kd.bos.log.service.NameQueryService getObjName acct zh_CN bos_nothing");
        assertTrue(out.contains("returned (姓名不存在,用户名不存在,工号不存在,)") && out.contains("returned 组织名不存在")
            && out.contains("returned 对象名不存在"), out);
    }

    @Test
    void aBlankLocalisedUserNameFallsBackToTheUsersOwnName() {
        // The en_US name is blank, so the user's own name is returned.
        String out = HostScript.run("call kd.bos.log.service.NameQueryService getUserName acct en_US 1001");
        assertTrue(out.contains("returned (张三,zhangsan,E001,13800000001)"), out);
    }
}
