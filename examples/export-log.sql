-- Export records (route log): under 1 s, 1 h 2 min 5 s, 65 s, and one still running.
-- route: log
insert into t_log_export (fid, fbillno, ffilename, fdownloadurl, fcreator, fcreatetime, ffinishtime) values
  (1, 'EX-001', 'bos_user_1.xlsx', 'http://localhost:8080/ierp/export/bos_user_1.xlsx', 100001, '2026-12-01 10:00:00', '2026-12-01 10:00:00.400');
insert into t_log_export (fid, fbillno, ffilename, fdownloadurl, fcreator, fcreatetime, ffinishtime) values
  (2, 'EX-002', 'bos_user_2.xlsx', 'http://localhost:8080/ierp/export/bos_user_2.xlsx', 100001, '2026-12-02 10:00:00', '2026-12-02 11:02:05');
insert into t_log_export (fid, fbillno, ffilename, fdownloadurl, fcreator, fcreatetime, ffinishtime) values
  (3, 'EX-003', 'bos_org_3.xlsx', 'http://localhost:8080/ierp/export/bos_org_3.xlsx', 100002, '2026-12-03 09:00:00', '2026-12-03 09:01:05');
insert into t_log_export (fid, fbillno, ffilename, fdownloadurl, fcreator, fcreatetime, ffinishtime) values
  (4, 'EX-004', '', '', 100001, '2026-12-04 09:00:00', null);
-- route: meta
insert into t_meta_entityobject (fid, fnumber, fname, fmodeltype, fbizappid) values ('e1', 'bos_user', '人员', 'BaseFormModel', '83bfebc8000017ac');
