-- Clouds, apps (one an extension of another) and their entities (route meta) for the watermark tree.
-- route: meta
insert into t_meta_bizcloud (fid, fnumber, fname, fseq) values ('c1', 'bos', '基础服务云', 1);
insert into t_meta_bizcloud (fid, fnumber, fname, fseq) values ('c2', 'fi', '财务云', 2);
insert into t_meta_bizapp (fid, fnumber, fname, fbizcloud, ftype, fmasterid, fdeploystatus, fseq) values ('a1', 'bas', '基础资料', 'c1', '0', '', '2', 1);
insert into t_meta_bizapp (fid, fnumber, fname, fbizcloud, ftype, fmasterid, fdeploystatus, fseq) values ('a1x', 'bas_ext', '基础资料扩展', 'c1', '1', 'a1', '2', 2);
insert into t_meta_bizapp (fid, fnumber, fname, fbizcloud, ftype, fmasterid, fdeploystatus, fseq) values ('a2', 'gl', '总账', 'c2', '0', '', '2', 1);
insert into t_meta_entityobject (fid, fnumber, fname, fmodeltype, fbizappid) values ('e1', 'bos_user', '人员', 'BaseFormModel', 'a1');
insert into t_meta_entityobject (fid, fnumber, fname, fmodeltype, fbizappid) values ('e2', 'bos_org', '组织', 'BaseFormModel', 'a1x');
insert into t_meta_entityobject (fid, fnumber, fname, fmodeltype, fbizappid) values ('e3', 'bos_print', '打印', 'PrintModel', 'a1');
insert into t_meta_entityobject (fid, fnumber, fname, fmodeltype, fbizappid) values ('e4', 'gl_voucher', '凭证', 'BillFormModel', 'a2');
insert into t_meta_entityobject (fid, fnumber, fname, fmodeltype, fbizappid) values ('e5', 'gl_vouchertype', '凭证类型', 'BaseFormModel', 'a2');
