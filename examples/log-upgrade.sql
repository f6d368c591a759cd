-- Names per locale (route base and meta) for the operation-log upgrade.
-- route: sys
insert into t_SEC_User (FID, FNUMBER, FTRUENAME, FPHONE) values (1001, 'E001', '张三', '13800000001');
insert into t_SEC_User_L (FPKID, FID, FLOCALEID, FTRUENAME) values ('u1', 1001, 'zh_CN', '张三');
insert into t_SEC_User_L (FPKID, FID, FLOCALEID, FTRUENAME) values ('u2', 1001, 'en_US', ' ');
insert into t_ORG_ORG (FID, FNUMBER, FNAME) values (100000, 'HQ', '总部');
insert into t_ORG_ORG_L (FPKID, FID, FLOCALEID, FNAME) values ('o2', 100000, 'zh_TW', '總部');
insert into t_ORG_ORG_L (FPKID, FID, FLOCALEID, FNAME) values ('o3', 100000, 'en_US', 'Head office');
-- route: meta
insert into t_meta_bizapp_L (FPKID, FID, FLOCALEID, FNAME) values ('a1', 'app1', 'zh_CN', '基础服务');
insert into t_meta_bizapp_L (FPKID, FID, FLOCALEID, FNAME) values ('a2', 'app1', 'en_US', 'Base service');
insert into t_meta_formdesign_L (FPKID, FID, FNUMBER, FLOCALEID, FNAME) values ('f1', 'x1', 'bos_user', 'zh_CN', '人员');
-- route: log
-- the app log: 10 and 50 days old, 400 days old, and one stamped tomorrow (written while the upgrade runs)
insert into T_LOG_APP (FID, FUSERID, FBIZAPPID, FORGID, FBIZOBJID, FCLIENTIP, FCLIENTTYPE, FOPTIME, FOPNAMEE, FOPDESCRIPTIONE, FCLIENTNAMEE)
  values (1, 1001, 'app1', 100000, 'bos_user', '10.0.0.1', 'web', dateadd('DAY', -10, current_timestamp), 'save', 'saved E001', 'browser');
insert into T_LOG_APP (FID, FUSERID, FBIZAPPID, FORGID, FBIZOBJID, FCLIENTIP, FCLIENTTYPE, FOPTIME, FOPNAMEE, FOPDESCRIPTIONE, FCLIENTNAMEE)
  values (2, 1001, 'app1', 100000, 'bos_user', '10.0.0.1', 'web', dateadd('DAY', -50, current_timestamp), 'delete', 'deleted E002', 'browser');
insert into T_LOG_APP (FID, FUSERID, FBIZAPPID, FORGID, FBIZOBJID, FCLIENTIP, FCLIENTTYPE, FOPTIME, FOPNAMEE, FOPDESCRIPTIONE, FCLIENTNAMEE)
  values (3, 1001, 'app1', 100000, 'bos_user', '10.0.0.1', 'web', dateadd('DAY', -400, current_timestamp), 'audit', 'audited E003', 'browser');
insert into T_LOG_APP (FID, FUSERID, FBIZAPPID, FORGID, FBIZOBJID, FCLIENTIP, FCLIENTTYPE, FOPTIME, FOPNAMEE, FOPDESCRIPTIONE, FCLIENTNAMEE)
  values (4, 1001, 'app1', 100000, 'bos_user', '10.0.0.2', 'web', dateadd('DAY', 1, current_timestamp), 'login', 'logged in', 'browser');
insert into T_LOG_APP_L (FPKID, FID, FLOCALEID, FOPNAME, FOPDESCRIPTION, FCLIENTNAME) values ('l1', 1, 'zh_CN', '保存', '保存了E001', '浏览器');
insert into T_LOG_APP_L (FPKID, FID, FLOCALEID, FOPNAME, FOPDESCRIPTION, FCLIENTNAME) values ('l2', 2, 'en_US', 'Delete', null, null);
-- keep 30 days
insert into T_LOG_APPSETTING (FID, FDUMPEDCOUNT, FUPGRADESTATUS, FAPPLOGRETAINDAYS) values (7, 0, '0', 30);
-- the old backup table
create table T_LOG_APP_BAK (FID bigint, FUSERID bigint, FBIZAPPID varchar(50), FORGID bigint, FBIZOBJID varchar(100),
  FOPTIME timestamp, FOPNAMEE varchar(200), FOPDESCRIPTIONE varchar(2000), FCLIENTNAMEE varchar(200));
insert into T_LOG_APP_BAK values (11, 1001, 'app1', 100000, 'bos_user', dateadd('DAY', -3, current_timestamp), ' ', 'old entry', 'client');
insert into T_LOG_APP_L (FPKID, FID, FLOCALEID, FOPNAME, FOPDESCRIPTION, FCLIENTNAME) values ('l11', 11, 'en_US', 'Old op', 'x', 'y');
