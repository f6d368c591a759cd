-- Import (010_plugin), on the export example's demo data (run with --data examples/export.sql first): the demo bill
-- as a business object an import template can pick.
-- route: meta
insert into t_meta_entityobject (fid, fnumber, fname, fbizappid, fenableimport) values ('demo_bill', 'demo_bill', '演示单据', 'demo', '1');
