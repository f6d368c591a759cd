-- Seed for the print template examples (examples/print-*.txt, with -Dhost.resources=examples): a cloud with the
-- demo app and its forms, a demo bill with two rows and a customer, a sample template of the template library, and
-- the rights of user 100001 on the template list.
-- route: meta
insert into t_meta_bizcloud (fid, fnumber, fname, fseq) values ('democloud', 'democloud', '演示云', 1);
insert into t_meta_bizapp (fid, fnumber, fname, fbizcloud, fseq) values ('demo', 'demo', '演示应用', 'democloud', 1);
insert into t_meta_entityobject (fid, fnumber, fname, fmodeltype, fbizappid) values ('demo_printbill', 'demo_printbill', '打印演示单', 'BillFormModel', 'demo');
insert into t_meta_entityobject (fid, fnumber, fname, fmodeltype, fbizappid) values ('demo_customer', 'demo_customer', '客户', 'BaseFormModel', 'demo');
-- route: basedata
insert into t_demo_customer (fid, fnumber, fname, fphone) values (301, 'C001', '星河商贸', '0755-1234');
insert into t_demo_printbill (fid, fbillno, fbilldate, famount, fcustomer, fremark) values (1001, 'PB-001', '2026-12-01 00:00:00', 1234.50, 301, '首单');
insert into t_demo_printbill (fid, fbillno, fbilldate, famount, fcustomer, fremark) values (1002, 'PB-002', '2026-12-02 00:00:00', 88.00, 301, '');
insert into t_demo_printbill_e (fentryid, fid, fseq, fmaterial, fqty, fprice) values (1, 1001, 1, '螺丝', 100, 0.5);
insert into t_demo_printbill_e (fentryid, fid, fseq, fmaterial, fqty, fprice) values (2, 1001, 2, '螺母', 200, 0.3);
insert into t_svc_printtpl (fid, fnumber, fname, ftype, fdata, fstatus, fenable, fdirection) values ('stpl01', 'sample_invoice', '发票样例', 'PrintTplMetadata',
 '{"id":"stpl01","key":"sample_invoice","type":"PrintTplMetadata","name":{"zh_CN":"发票样例"},"paper":{"id":"stpl01","key":"sample_invoice","type":"Paper","name":{"zh_CN":"发票样例"},"paperType":"A5","width":210,"height":148,"paperDirection":"horizontal","marginTop":10,"marginBottom":10,"marginLeft":10,"marginRight":10},"pages":[[{"id":"st1","key":"title","type":"Text","parentId":"stpl01","x":{"zh_CN":60},"y":{"zh_CN":5},"width":{"zh_CN":80},"height":{"zh_CN":10},"bindText":{"zh_CN":"销售发票"},"fontSize":{"zh_CN":16},"bold":true,"horizontalAlign":"center"}]]}',
 'B', '1', 'A');
insert into t_svc_printtpl_L (fpkid, fid, flocaleid, fname) values ('stpl01zh', 'stpl01', 'zh_CN', '发票样例');
insert into t_host_userperm (fuserid, fentity, fpermitem) values (100001, 'bos_manageprinttpl', 'btnedit');
insert into t_host_userperm (fuserid, fentity, fpermitem) values (100001, 'bos_manageprinttpl', 'tbldel');
insert into t_host_userperm (fuserid, fentity, fpermitem) values (100001, 'bos_manageprinttpl', 'tblcopy');
insert into t_host_userperm (fuserid, fentity, fpermitem) values (100001, 'bos_manageprinttpl', 'tblsetdefault');
insert into t_host_userperm (fuserid, fentity, fpermitem) values (100001, 'bos_manageprinttpl', 'tblsetundefault');
-- a template of the demo bill with one text (tpl01), another with a logo (tpl02, the default; the logo is resource
-- 9000000001), a preset one (tpl_sys, type 1)
-- and a listing of an old-style template (old01) that only the form metadata knows
insert into t_svc_printmeta (fid, fnumber, fname, ftype, fformid, fstatus, fenable, fversion, fmasterid, fbizappid, fcreatorid, fmodifierid, fstplid, fdata) values ('tpl01', 'demo_tpl01', '演示单模板', 'B', 'demo_printbill', 'B', '1', '1', 'tpl01', 'demo', 100001, 100001, ' ',
 '{"id":"tpl01","key":"demo_tpl01","type":"PrintTpl","name":{"zh_CN":"演示单模板"},"entityId":"demo_printbill","formId":"demo_printbill","bizappId":"demo","stplId":" ","paper":{"id":"tpl01","key":"demo_tpl01","type":"Paper","name":{"zh_CN":"演示单模板"},"paperType":"A4","width":210,"height":297,"paperDirection":"vertical","marginTop":20,"marginBottom":20,"marginLeft":17,"marginRight":17},"pages":[[{"id":"t_title","key":"title","type":"Text","parentId":"tpl01","x":{"zh_CN":60},"y":{"zh_CN":0},"width":{"zh_CN":90},"height":{"zh_CN":10},"bindText":{"zh_CN":"打印演示单"}}]]}');
insert into t_svc_printmeta_L (fpkid, fid, flocaleid, fname) values ('tpl01zh', 'tpl01', 'zh_CN', '演示单模板');
insert into t_svc_printmeta (fid, fnumber, fname, ftype, fformid, fstatus, fenable, fversion, fmasterid, fbizappid, fstplid, fdata) values ('tpl02', 'demo_tpl02', '演示单简版', 'B', 'demo_printbill', 'B', '1', '1', 'tpl02', 'demo', ' ',
 '{"id":"tpl02","key":"demo_tpl02","type":"PrintTpl","name":{"zh_CN":"演示单简版"},"entityId":"demo_printbill","formId":"demo_printbill","bizappId":"demo","stplId":" ","paper":{"id":"tpl02","key":"demo_tpl02","type":"Paper","name":{"zh_CN":"演示单简版"},"paperType":"A5","width":148,"height":210,"paperDirection":"vertical","marginTop":10,"marginBottom":10,"marginLeft":10,"marginRight":10},"pages":[[{"id":"img1","key":"logo","type":"Image","parentId":"tpl02","x":{"zh_CN":0},"y":{"zh_CN":0},"width":{"zh_CN":30},"height":{"zh_CN":30},"bindText":{"zh_CN":""},"bindField":"9000000001","scaleType":"scale","printAtPage":"All"}]]}');
insert into t_svc_printmeta_L (fpkid, fid, flocaleid, fname) values ('tpl02zh', 'tpl02', 'zh_CN', '演示单简版');
insert into t_svc_printmeta (fid, fnumber, fname, ftype, fformid, fstatus, fenable, fversion, fmasterid, fbizappid, ftpltype, fdata) values ('tpl_sys', 'demo_preset', '预置模板', 'B', 'demo_printbill', 'B', '1', '1', 'tpl_sys', 'demo', '1',
 '{"id":"tpl_sys","key":"demo_preset","type":"PrintTpl","name":{"zh_CN":"预置模板"},"entityId":"demo_printbill","formId":"demo_printbill","bizappId":"demo","stplId":" ","paper":{"id":"tpl_sys","key":"demo_preset","type":"Paper","name":{"zh_CN":"预置模板"},"paperType":"A4","width":210,"height":297,"paperDirection":"vertical","marginTop":20,"marginBottom":20,"marginLeft":17,"marginRight":17,"inteFormat":"zh_CN"},"pages":[[]]}');
insert into t_svc_printmeta_L (fpkid, fid, flocaleid, fname) values ('tplsyszh', 'tpl_sys', 'zh_CN', '预置模板');
insert into t_bas_printtplinfo (fid, fprinttplid, fbillformid, ftype, fenable, fisdefault) values (5001, 'tpl01', 'demo_printbill', 'B', '1', '0');
insert into t_bas_printtplinfo (fid, fprinttplid, fbillformid, ftype, fenable, fisdefault) values (5002, 'tpl02', 'demo_printbill', 'B', '1', '1');
insert into t_bas_printtplinfo (fid, fprinttplid, fbillformid, ftype, fenable, fisdefault) values (5003, 'tpl_sys', 'demo_printbill', 'B', '1', '0');
insert into t_bas_printtplinfo (fid, fprinttplid, fbillformid, ftype, fenable, fisdefault) values (5004, 'old01', 'demo_printbill', 'B', '1', '0');
-- route: meta
insert into t_meta_formdesign (fid, fnumber, fbizappid, fbasedatafield, fmodifierid, fmodeltype) values ('old01', 'demo_printbill_old', 'demo', 'demo_printbill', 100001, 'PrintModel');
insert into t_meta_formdesign_L (fpkid, fid, flocaleid, fname) values ('old01zh', 'old01', 'zh_CN', '演示单旧模板');
insert into t_meta_unitrelform (fid, fform, fbizapp, fbizunit) values ('u_old01', 'old01', 'demo', 'demo_unit');
-- route: basedata
-- print fonts: two fonts uploaded by this tenant (with their files as template resources) and a commercial one
insert into t_svc_prtfont (fid, fnumber, fname, falias, fsource, ftenantid, frcid, fbillstatus, fordernum) values (7001, 'SourceHanSans', '思源黑体', '黑体(自定义)', '2', 'tenant', 7101, 'B', 1);
insert into t_svc_prtfont (fid, fnumber, fname, falias, fsource, ftenantid, frcid, fbillstatus, fordernum) values (7002, 'LXGWWenKai', '霞鹜文楷', '', '2', 'tenant', 7102, 'B', 2);
insert into t_svc_prtfont (fid, fnumber, fname, falias, fsource, ftenantid, fbillstatus, fordernum) values (7003, 'FZKaiTi', '方正楷体', '', '1', 'other', 'B', 3);
insert into t_svc_printresource (fid, filename, filetype, ftype, fprinttplid) values (7101, 'SourceHanSans.ttf', 'ttf', '2', '7001');
insert into t_svc_printresource (fid, filename, filetype, ftype, fprinttplid) values (7102, 'LXGWWenKai.ttf', 'ttf', '2', '7002');
