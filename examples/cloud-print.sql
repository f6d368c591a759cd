-- Seed for examples/cloud-print.txt (with examples/print-templates.sql before it): a cloud print service with a
-- label printer, a ZPL script template, its variables, the demo bill's variable mapping and the printer user
-- 100001 registered for.
insert into t_bas_cloudprintservice (fid, fnumber, faccountid, fstatus, fenable) values (8100, 'svc-1', 'acct', 'C', '1');
insert into t_bas_cloudprintservice_L (fpkid, fid, flocaleid, fname) values ('s8100', 8100, 'zh_CN', '仓库打印服务');
insert into t_bas_netprinter (fid, fnumber, fprinteraddress, fserviceid, fstatus, fenable) values (8001, 'p-1', 'ZDesigner GK888t', 8100, 'C', '1');
insert into t_bas_netprinter_L (fpkid, fid, flocaleid, fname) values ('p8001', 8001, 'zh_CN', '标签打印机');
insert into t_bas_scripttemplate (fid, fnumber, fscripttype, fscriptcontent) values (9001, 'label', 'zpl', '^XA^FO40,30^FDNo. ${billno}^FS^FO40,80^FDAmount ${amount}^FS^FO40,130^FD${materials}^FS^FO40,180^FD${qtys}^FS^XZ');
insert into t_bas_scripttemplate_L (fpkid, fid, flocaleid, fname) values ('st9001', 9001, 'zh_CN', '发货标签');
insert into t_bas_printvariable (fid, fnumber, fname, ftype) values (9101, 'billno', '单号', '0');
insert into t_bas_printvariable (fid, fnumber, fname, ftype) values (9102, 'amount', '金额', '0');
insert into t_bas_printvariable (fid, fnumber, fname, ftype) values (9103, 'materials', '物料', '1');
insert into t_bas_printvariable (fid, fnumber, fname, ftype) values (9104, 'qtys', '数量', '1');
insert into t_bas_variablemapping (fid, fnumber, fbusibill) values (9201, 'demo_printbill_map', 'demo_printbill');
insert into t_bas_variablemapping_e (fentryid, fid, fseq, fvariable, fvarfield, fvarfieldname, fvardatasource, fsplitsymbol) values (1, 9201, 1, 9101, 'billno', '单据编号', 'demo_printbill', '');
insert into t_bas_variablemapping_e (fentryid, fid, fseq, fvariable, fvarfield, fvarfieldname, fvardatasource, fsplitsymbol) values (2, 9201, 2, 9102, 'amount', '金额', 'demo_printbill', '');
insert into t_bas_variablemapping_e (fentryid, fid, fseq, fvariable, fvarfield, fvarfieldname, fvardatasource, fsplitsymbol) values (3, 9201, 3, 9103, 'entryentity.material', '明细.物料', 'entryentity', '/');
insert into t_bas_variablemapping_e (fentryid, fid, fseq, fvariable, fvarfield, fvarfieldname, fvardatasource, fsplitsymbol) values (4, 9201, 4, 9104, 'entryentity.qty', '明细.数量', 'entryentity', '');
-- route: sys
-- (the users' printers are kept in the base database, as the user-printer form's check reads them)
insert into t_bas_userprinter (fid, fnumber, fprintservice) values (9301, 'up-1', 8100);
insert into t_bas_userprintersetting (fentryid, fid, fseq, fuserid, fprinterid) values (1, 9301, 1, 100001, 8001);
-- route: basedata
