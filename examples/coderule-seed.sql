-- business objects that get code rules (P02-*)
insert into t_meta_objecttype (fid, fnumber, fname, fappid) values ('OBJ_EXPORTLOG', 'bos_exportlog', '引出日志', 'bos');
insert into t_meta_objecttype (fid, fnumber, fname, fappid) values ('OBJ_IMPORTLOG', 'bos_importlog', '引入日志', 'bos');
-- an enabled rule for the export log: "EL-" + a serial of length 4 (step 1), normal mode, break numbers reused
insert into t_cr_coderule (fid, fbizobjectid, fname, fsplitsign, fenable, fisfast, fisnonbreak) values ('CR_EXPORT', 'OBJ_EXPORTLOG', '引出日志编码', '-', '1', '0', '1');
insert into t_cr_coderuleentry (fentryid, fid, fseq, fattributetype, ffixval, flength, finitial, fstep) values (1001, 'CR_EXPORT', 1, '1', 'EL', 0, 0, 0);
insert into t_cr_coderuleentry (fentryid, fid, fseq, fattributetype, ffixval, flength, finitial, fstep, faddchar) values (1002, 'CR_EXPORT', 2, '4', '', 4, 1, 1, '0');
-- a disabled rule for the import log: "IL" + a serial of length 2 (segment length 10), step 1
insert into t_cr_coderule (fid, fbizobjectid, fname, fsplitsign, fenable, fisfast, fisnonbreak) values ('CR_IMPORT', 'OBJ_IMPORTLOG', '引入日志编码', '', '0', '0', '0');
insert into t_cr_coderuleentry (fentryid, fid, fseq, fattributetype, ffixval, flength, finitial, fstep) values (1011, 'CR_IMPORT', 1, '1', 'IL', 0, 0, 0);
insert into t_cr_coderuleentry (fentryid, fid, fseq, fattributetype, ffixval, flength, finitial, fstep, faddchar) values (1012, 'CR_IMPORT', 2, '4', '', 2, 1, 1, '0');
-- a second, disabled rule for the export log: enabling it is refused while CR_EXPORT is enabled
insert into t_cr_coderule (fid, fbizobjectid, fname, fsplitsign, fenable, fisfast, fisnonbreak) values ('CR_EXPORT2', 'OBJ_EXPORTLOG', '引出日志编码二', '', '0', '0', '0');
insert into t_cr_coderuleentry (fentryid, fid, fseq, fattributetype, ffixval, flength, finitial, fstep) values (1021, 'CR_EXPORT2', 1, '4', '', 6, 1, 1);
