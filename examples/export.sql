-- Demo bills for the export jobs (with -Dhost.resources=examples): customers, currencies, three bills with entries.
insert into t_demo_customer (fid, fnumber, fname) values (1, 'C001', '华东客户'), (2, 'C002', '华南客户');
insert into t_demo_currency (fid, fnumber, fname, famtprecision, fpriceprecision) values (1, 'CNY', '人民币', 2, 4), (2, 'USD', '美元', 3, 4);
insert into t_demo_bill (fid, fbillno, fcustomer, fbilltype, frate, fbizdate, fremark, fremark_tag) values
  (101, 'DB-001', 1, 'A', 6.5, '2026-03-05 00:00:00', '首单', '首单'),
  (102, 'DB-002', 2, 'B', 7.125, '2026-03-06 00:00:00', null, null),
  (103, 'DB-003', 1, 'A', 0.5, '2026-03-07 00:00:00', '大额', '大额');
insert into t_demo_bill_entry (fentryid, fid, fseq, fmaterial, fqty, fcurrency, famount, furgent, flevel, fworktime) values
  (1001, 101, 1, 'M-01', 2.5, 1, 1234.5678, '1', '1', 3725),
  (1002, 101, 2, 'M-02', 1, 2, 10.0015, '0', '2', 0),
  (1003, 102, 1, 'M-03', 4, 1, 99.999, '0', '1', 45000),
  (1004, 103, 1, 'M-04', 1, null, 1234567890.123456, '1', '2', 60);
-- An export template: the bill number, the customer by number, the rate; the entry's material and amount.
insert into t_bas_importtemplate (fid, fnumber, fname, ftemplatetype, fenableimport) values (9001, 'T01', '演示模板', 'EXPT', '1');
insert into t_bas_importtemplate_tree (fentryid, fid, fseq, fpid, fentitynumber, fentityname, fisfield, fisimport, fismustinput, fexportprop, fentitydescription) values
  (1, 9001, 1, 0, 'demo_bill', '演示单据', '0', '1', '0', null, null),
  (2, 9001, 2, 1, 'billno', '单据编号', '1', '1', '1', null, '单据的编号'),
  (3, 9001, 3, 1, 'customer', '客户', '1', '1', '1', 'number', null),
  (4, 9001, 4, 1, 'rate', '汇率', '1', '1', '0', null, null),
  (5, 9001, 5, 1, 'remark', '备注', '1', '0', '0', null, null),
  (6, 9001, 6, 0, 'entryentity', '明细', '0', '1', '0', null, null),
  (7, 9001, 7, 6, 'material', '物料', '1', '1', '0', null, null),
  (8, 9001, 8, 6, 'amount', '金额', '1', '1', '0', null, null);
-- The entry grid's columns the user chose.
insert into t_host_usersetting (fuserid, fkey, fvalue) values (100001, 'demo_exportentry',
  '{"entryentity":{"cs":["material","urgent","level","currency","amount","worktime"]}}');
