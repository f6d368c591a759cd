-- route: sys
insert into t_SEC_User (FID, FNUMBER, FTRUENAME, FPHONE) values (1001, 'E001', '张三', '13800000001');
insert into t_SEC_User_L (FPKID, FID, FLOCALEID, FTRUENAME) values ('u1', 1001, 'zh_CN', '张三');
insert into t_SEC_User_L (FPKID, FID, FLOCALEID, FTRUENAME) values ('u2', 1001, 'en_US', ' ');
insert into t_sec_user_u (FID, FUSERNAME) values (1001, 'zhangsan');
insert into t_ORG_ORG (FID, FNUMBER, FNAME) values (100000, 'HQ', '总部');
insert into t_ORG_ORG_L (FPKID, FID, FLOCALEID, FNAME) values ('o1', 100000, 'zh_CN', '总部');
insert into t_ORG_ORG_L (FPKID, FID, FLOCALEID, FNAME) values ('o2', 100000, 'zh_TW', '總部');
-- route: meta
insert into t_meta_bizapp_L (FPKID, FID, FLOCALEID, FNAME) values ('a1', '83bfebc8000017ac', 'zh_CN', '基础服务');
insert into t_meta_bizapp_L (FPKID, FID, FLOCALEID, FNAME) values ('a2', '83bfebc8000017ac', 'en_US', 'Base service');
insert into t_meta_formdesign_L (FPKID, FID, FNUMBER, FLOCALEID, FNAME) values ('f1', 'x1', 'bos_user', 'zh_CN', '人员');
