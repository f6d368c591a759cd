-- Clouds and apps (route meta); hr is not enabled in the console, so it is left out.
-- route: meta
insert into t_meta_bizcloud (fid, fnumber, fname, fseq) values ('c1', 'bos', '基础服务云', 1);
insert into t_meta_bizcloud (fid, fnumber, fname, fseq) values ('c2', 'fi', '财务云', 2);
insert into t_meta_bizapp (fid, fnumber, fname, fbizcloud, ftype, fmasterid, fdeploystatus, forgfunc, fseq) values ('a1', 'bas', '基础资料', 'c1', '0', '', '2', '15', 1);
insert into t_meta_bizapp (fid, fnumber, fname, fbizcloud, ftype, fmasterid, fdeploystatus, forgfunc, fseq) values ('a3', 'hr', '人力', 'c1', '0', '', '2', '15', 2);
insert into t_meta_bizapp (fid, fnumber, fname, fbizcloud, ftype, fmasterid, fdeploystatus, forgfunc, fseq) values ('a2', 'gl', '总账', 'c2', '0', '', '2', '10', 1);
-- Orgs, org view types (route base)
-- route: sys
insert into t_ORG_ORG (FID, FNUMBER, FNAME, FMASTERID) values (100000, 'HQ', '总部', 100000);
insert into t_ORG_ORG (FID, FNUMBER, FNAME, FMASTERID) values (100001, 'BR', '分公司', 100001);
insert into t_org_viewtype (fid, fnumber, fname) values ('15', '15', '法人组织');
insert into t_org_viewtype (fid, fnumber, fname) values ('10', '10', '核算组织');
-- Account book types (route fi)
-- route: fi
insert into T_BD_ACCOUNTBOOKSTYPE (fid, FNUMBER, FNAME, FENABLE) values (501, 'main', '主账簿', '1');
insert into T_BD_ACCOUNTBOOKSTYPE (fid, FNUMBER, FNAME, FENABLE) values (502, 'second', '副账簿', '1');
-- The console's apps, the parameter forms bound to them, the org's account book, the administrator (basedata)
-- route: basedata
insert into t_bas_sysparaconsole (FID, FCLOUDID, FAPPID, FENABLED) values ('s1', 'c1', 'a1', '1');
insert into t_bas_sysparaconsole (FID, FCLOUDID, FAPPID, FENABLED) values ('s2', 'c2', 'a2', '1');
insert into t_host_parampublish (FID, FFORMID, FAPPID, FCLOUDID, FACTBOOKENABLE) values ('p0', 'bos_publicparametertpl', null, null, '0');
insert into t_host_parampublish (FID, FFORMID, FAPPID, FCLOUDID, FACTBOOKENABLE) values ('p1', 'bas_param', 'a1', null, '0');
insert into t_host_parampublish (FID, FFORMID, FAPPID, FCLOUDID, FACTBOOKENABLE) values ('p2', 'gl_param', 'a2', null, '1');
insert into t_host_orgacctbook (FORGID, FACCTBOOKID) values (100000, 501);
insert into t_host_admin (FUSERID) values (100001);
