-- Two clouds with one app each, the entities a warning object may read (route meta).
-- route: meta
insert into t_meta_bizcloud (fid, fnumber, fname, fseq) values ('c1', 'bos', '基础服务云', 1);
insert into t_meta_bizcloud (fid, fnumber, fname, fseq) values ('c2', 'fi', '财务云', 2);
insert into t_meta_bizapp (fid, fnumber, fname, fbizcloud, fseq) values ('a1', 'bas', '基础资料', 'c1', 1);
insert into t_meta_bizapp (fid, fnumber, fname, fbizcloud, fseq) values ('a2', 'gl', '总账', 'c2', 1);
insert into t_meta_entityobject (fid, fnumber, fname, fmodeltype, fbizappid) values ('EO_EXPORTLOG', 'bos_exportlog', '引出日志', 'BillFormModel', 'a1');
insert into t_meta_entityobject (fid, fnumber, fname, fmodeltype, fbizappid) values ('EO_CODERULE', 'bos_coderule', '编码规则', 'BaseFormModel', 'a2');
-- The user who receives warnings (route sys).
-- route: sys
insert into t_SEC_User (fid, FNUMBER, FTRUENAME, FPHONE) values (100001, 'admin', '管理员', '');
-- A warning object with a child level, and a schedule on the child (basedata).
-- route: basedata
insert into t_meta_earlywarn (fid, fnumber, fname, fbiz_app_id, fparentid, fmasterid, finheritpath, fleaf, fisv, fcreatedate, fdata)
  values ('W100', 'EW_EXPORT', '引出未完成预警', 'a1', '', 'W100', 'W100', '0', '', {ts '2024-01-01 08:00:00'},
  '<EarlyWarn><Number>EW_EXPORT</Number><Name>引出未完成预警</Name><DataSource>EO_EXPORTLOG</DataSource></EarlyWarn>');
insert into t_meta_earlywarn (fid, fnumber, fname, fbiz_app_id, fparentid, fmasterid, finheritpath, fleaf, fisv, fcreatedate, fdata)
  values ('W101', 'EW_EXPORT_extend', '引出未完成预警_扩展', 'a1', 'W100', 'W100', 'W100,W101', '1', '', {ts '2024-01-02 08:00:00'},
  '<EarlyWarn><Number>EW_EXPORT_extend</Number><Name>引出未完成预警_扩展</Name></EarlyWarn>');
insert into t_meta_warnschedule (fid, fnumber, fname, fbiz_app, fearly_warn, fenable, fsync_time, fdata)
  values ('S200', 'WS_EXPORT', '引出未完成监控', 'a1', 'W101', '0', {ts '2024-01-03 08:00:00'},
  '{"bizAppId":"a1","earlyWarnId":"W101","warnCondition":{"filterCondition":{"filterRow":[{"fieldName":"finishtime","compareType":"is null","value":""}]}},"monitorPeriod":{"cycle":"day","interval":1,"time":"08:30","days":""},"receiverTypes":[{"type":"field","value":"creator"}],"singleContent":"引出{billno}未完成","mergeContent":""}');
insert into t_sch_job (fid, fnumber, fname, fappid, fservice, fmethod, fparams, fcron, fenable)
  values ('S200', 'WS_EXPORT', '引出未完成监控', 'a1', 'EarlyWarnService', 'execute', '{"warnScheduleId":"S200","operationType":"Schedule"}', '0 30 8 1/1 * ?', '0');
-- The current user may work on warning objects and schedules.
insert into t_host_userperm (fuserid, fentity, fpermitem)
  select 100001, e.x, p.y from (values ('warn_earlywarn'), ('bos_warnschedule')) e(x),
  (values ('new'), ('4715a0df000000ac'), ('4715e1f1000000ac'), ('copy'), ('import'), ('export'), ('enable'), ('disable'), ('execute')) p(y);
