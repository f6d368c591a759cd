-- Seed for examples/print-import.txt: an empty database but for the demo app and the rights on the template list;
-- the demo bill's entity object is added by the script, after a first import refused for lack of it.
-- route: meta
insert into t_meta_bizcloud (fid, fnumber, fname, fseq) values ('democloud', 'democloud', '演示云', 1);
insert into t_meta_bizapp (fid, fnumber, fname, fbizcloud, fseq) values ('demo', 'demo', '演示应用', 'democloud', 1);
