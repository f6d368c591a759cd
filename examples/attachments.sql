-- Seed for examples/attachments.txt: the permissions of user 100001 on the demo bill (view, edit), a text watermark
-- for the demo bill's previews.
insert into t_host_userperm (fuserid, fappid, fentity, fpermitem) values (100001, 'demo', 'demo_bill', '47150e89000000ac');
insert into t_host_userperm (fuserid, fappid, fentity, fpermitem) values (100001, 'demo', 'demo_bill', '4715a0df000000ac');
insert into t_bas_watermark (fid, ftype, ftexttype, ftext, flevel, fobject, fobjectid) values (1, '1', '1', '内部资料 请勿外传', 'object', 'demo_bill', 'demo_bill');
-- the right to print the demo bill (checked on temp print links)
insert into t_host_userperm (fuserid, fappid, fentity, fpermitem) values (100001, 'demo', 'demo_bill', '4730fc9e000000ac');
