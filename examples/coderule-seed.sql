-- business objects that get code rules (P02-*)
insert into t_meta_objecttype (fid, fnumber, fname, fappid) values ('OBJ_EXPORTLOG', 'bos_exportlog', '引出日志', 'bos');
insert into t_meta_objecttype (fid, fnumber, fname, fappid) values ('OBJ_IMPORTLOG', 'bos_importlog', '引入日志', 'bos');
