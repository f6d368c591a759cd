-- The old print engine's examples (examples/print-old-*.txt; after examples/print-templates.sql and
-- examples/cloud-print.sql): a third demo bill, two bill types (one with the audit and print-count rules), the bills'
-- types and statuses, an old-style template of the demo bill (a row of the form metadata whose data is the
-- template, examples/print/old-template.json) listed in the template management, and a list-type template of the
-- list's rows (examples/print/list-template.json).
-- route: basedata
insert into t_demo_printbill (fid, fbillno, fbilldate, famount, fcustomer, fremark) values (1003, 'PB-003', '2026-12-03 00:00:00', 300.00, 301, '');
insert into t_demo_printbill_e (fentryid, fid, fseq, fmaterial, fqty, fprice) values (31, 1003, 1, '轴承', 3, 100);
insert into t_bas_billtype (fid, fnumber, fbillformid, fprintafteraudit, fcontrolprintcount, fmaxprintcount, fdefprinttemplate, fenable) values (801, 'demo_printbill_bt1', 'demo_printbill', '1', '1', 3, 'demo_printbill_oldtpl', '1');
insert into t_bas_billtype_L (fpkid, fid, flocaleid, fname) values ('bt801', 801, 'zh_CN', '审核后打印单');
insert into t_bas_billtype (fid, fnumber, fbillformid, fprintafteraudit, fcontrolprintcount, fmaxprintcount, fdefprinttemplate, fenable) values (802, 'demo_printbill_bt2', 'demo_printbill', '0', '0', 0, 'demo_printbill_oldtpl', '1');
insert into t_bas_billtype_L (fpkid, fid, flocaleid, fname) values ('bt802', 802, 'zh_CN', '普通单');
update t_demo_printbill set fbilltype = 801, fbillstatus = 'C' where fid = 1001;
update t_demo_printbill set fbilltype = 801, fbillstatus = 'A' where fid = 1002;
update t_demo_printbill set fbilltype = 802, fbillstatus = 'C' where fid = 1003;
insert into t_bas_printtplinfo (fid, fprinttplid, fbillformid, ftype, fenable, fisdefault) values (5005, 'oldtpl1', 'demo_printbill', 'A', '1', '0');
insert into t_bas_printtplinfo (fid, fprinttplid, fbillformid, ftype, fenable, fisdefault, ftemplatetype) values (5006, 'listtpl1', 'demo_printbill', 'A', '1', '0', 'list');
-- route: meta
insert into t_meta_formdesign (fid, fnumber, fbizappid, fbasedatafield, fmodifierid, fmodeltype, fdata) values ('oldtpl1', 'demo_printbill_oldtpl', 'demo', 'demo_printbill', 100001, 'PrintModel', '{"paper":{"width":2100,"height":1480,"marginTop":100,"marginBottom":100,"marginLeft":150,"marginRight":150,"paperName":"A5","orientation":"landscape"},"dataSources":[{"key":"demo_printbill","main":true},{"key":"entryentity","parent":"demo_printbill","parentField":"id"},{"key":"demo_customer","dsType":"9","parent":"demo_printbill","parentField":"customer"}],"items":[{"type":"Text","id":"title","x":600,"y":0,"width":600,"height":80,"bindText":"打印演示单","fontSize":"16","bold":"true","horizontalAlign":"center"},{"type":"Text","id":"billno","x":0,"y":100,"width":500,"height":60,"dataSource":"demo_printbill","bindField":"billno"},{"type":"Text","id":"customer","x":550,"y":100,"width":600,"height":60,"dataSource":"demo_customer","bindField":"name"},{"type":"Text","id":"amount","x":1200,"y":100,"width":600,"height":60,"dataSource":"demo_printbill","bindField":"amount","textFormat":"Number","precision":2,"horizontalAlign":"right"},{"type":"DataGrid","id":"grid","x":0,"y":200,"width":1800,"height":180,"dataSource":"entryentity","titleEveryPage":true,"border":"solid","columns":[{"id":"gc1","width":800},{"id":"gc2","width":500},{"id":"gc3","width":500}],"rows":[{"id":"gr1","rowType":"normal","height":60,"cells":[{"id":"gt1","bindText":"物料","border":"solid","bold":"true"},{"id":"gt2","bindText":"数量","border":"solid","bold":"true"},{"id":"gt3","bindText":"单价","border":"solid","bold":"true"}]},{"id":"gr2","rowType":"detail","height":60,"cells":[{"id":"gd1","cellType":"field","bindField":"material","border":"solid"},{"id":"gd2","cellType":"field","bindField":"qty","border":"solid"},{"id":"gd3","cellType":"field","bindField":"price","border":"solid"}]},{"id":"gr3","rowType":"stat","height":60,"cells":[{"id":"gs1","bindText":"合计","border":"solid"},{"id":"gs2","cellType":"stat","bindField":"qty","statType":"sum","border":"solid"},{"id":"gs3","bindText":"","border":"solid"}]}]},{"type":"Footer","id":"footer","x":0,"y":1180,"width":1800,"height":80,"items":[{"type":"Text","id":"pageno","x":600,"y":0,"width":600,"height":60,"dataSource":"$DsKey=[System]","bindField":"=\"第\" + getPageNumber() + \"页，共\" + getPageTotal() + \"页\"","horizontalAlign":"center"}]}]}');
insert into t_meta_formdesign_L (fpkid, fid, flocaleid, fname) values ('oldtpl1zh', 'oldtpl1', 'zh_CN', '演示单旧版模板');
insert into t_meta_formdesign (fid, fnumber, fbizappid, fbasedatafield, fmodifierid, fmodeltype, fdata) values ('listtpl1', 'demo_printbill_listtpl', 'demo', 'demo_printbill', 100001, 'PrintModel', '{"paper":{"width":2100,"height":2970,"marginTop":100,"marginBottom":100,"marginLeft":150,"marginRight":150,"paperName":"A4","orientation":"portrait","templateType":"list"},"dataSources":[{"key":"demo_printbill"}],"items":[{"type":"Text","id":"title","x":500,"y":0,"width":800,"height":80,"bindText":"打印演示单清单","fontSize":"16","bold":"true","horizontalAlign":"center"},{"type":"DataGrid","id":"grid","x":0,"y":120,"width":1800,"height":180,"dataSource":"demo_printbill","titleEveryPage":true,"border":"solid","columns":[{"id":"lc1","width":600},{"id":"lc2","width":600},{"id":"lc3","width":600}],"rows":[{"id":"lr1","rowType":"normal","height":60,"cells":[{"id":"lt1","bindText":"单据编号","border":"solid","bold":"true"},{"id":"lt2","bindText":"单据状态","border":"solid","bold":"true"},{"id":"lt3","bindText":"金额","border":"solid","bold":"true"}]},{"id":"lr2","rowType":"detail","height":60,"cells":[{"id":"ld1","cellType":"field","bindField":"billno","border":"solid"},{"id":"ld2","cellType":"field","bindField":"billstatus","border":"solid"},{"id":"ld3","cellType":"field","bindField":"amount","border":"solid"}]},{"id":"lr3","rowType":"stat","height":60,"cells":[{"id":"ls1","bindText":"合计","border":"solid"},{"id":"ls2","bindText":"","border":"solid"},{"id":"ls3","cellType":"stat","bindField":"amount","statType":"sum","border":"solid"}]}]}]}');
insert into t_meta_formdesign_L (fpkid, fid, flocaleid, fname) values ('listtpl1zh', 'listtpl1', 'zh_CN', '演示单清单模板');
-- route: basedata
-- the rights of user 100001 on the print schemes' list items (new, delete, set preferred)
insert into t_host_userperm (fuserid, fentity, fpermitem) values (100001, 'bos_printingscheme', 'tblnew');
insert into t_host_userperm (fuserid, fentity, fpermitem) values (100001, 'bos_printingscheme', 'tbldel');
insert into t_host_userperm (fuserid, fentity, fpermitem) values (100001, 'bos_printingscheme', 'tblsetdefault');
-- the rights of user 100001 on the old templates' management (new, edit, delete, copy, default)
insert into t_host_userperm (fuserid, fentity, fpermitem) values (100001, 'bas_manageprinttpl', 'btnedit');
insert into t_host_userperm (fuserid, fentity, fpermitem) values (100001, 'bas_manageprinttpl', 'tbldel');
insert into t_host_userperm (fuserid, fentity, fpermitem) values (100001, 'bas_manageprinttpl', 'tblcopy');
insert into t_host_userperm (fuserid, fentity, fpermitem) values (100001, 'bas_manageprinttpl', 'tblsetdefault');
insert into t_host_userperm (fuserid, fentity, fpermitem) values (100001, 'bas_manageprinttpl', 'tblsetundefault');
-- route: meta
-- the old templates' management as an entity object (its app logs name it), the templates' app and unit
insert into t_meta_entityobject (fid, fnumber, fname, fmodeltype, fbizappid) values ('bas_manageprinttpl', 'bas_manageprinttpl', '打印模板管理', 'BillFormModel', 'demo');
insert into t_meta_unitrelform (fid, fform, fbizapp, fbizunit) values ('u_oldtpl1', 'oldtpl1', 'demo', 'demo_unit');
insert into t_meta_unitrelform (fid, fform, fbizapp, fbizunit) values ('u_listtpl1', 'listtpl1', 'demo', 'demo_unit');
-- route: sys
-- two users (the print client registers printers per user)
merge into t_SEC_User (fid, FNUMBER, FTRUENAME, FMASTERID) key (fid) values (100001, 'tester', '测试员', 100001);
merge into t_SEC_User (fid, FNUMBER, FTRUENAME, FMASTERID) key (fid) values (100002, 'lisi', '李四', 100002);
-- route: basedata
-- a second print service with a printer; the fonts of the tenant (a font bill whose file is an attachment)
insert into t_bas_cloudprintservice (fid, fnumber, faccountid, fstatus, fenable) values (8200, 'svc-2', 'acct', 'C', '1');
insert into t_bas_cloudprintservice_L (fpkid, fid, flocaleid, fname) values ('s8200', 8200, 'zh_CN', '门店打印服务');
insert into t_bas_netprinter (fid, fnumber, fprinteraddress, fserviceid, fstatus, fenable) values (8002, 'p-2', 'HP LaserJet', 8200, 'C', '1');
insert into t_bas_netprinter_L (fpkid, fid, flocaleid, fname) values ('p8002', 8002, 'zh_CN', '门店打印机');
