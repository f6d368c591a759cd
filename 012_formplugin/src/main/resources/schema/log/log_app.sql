-- The operation-log tables (route log): the app log, its localised texts, the archive and the old backup.
create table if not exists T_LOG_APP (FID bigint primary key, FUSERID bigint, FBIZAPPID varchar(50), FORGID bigint,
  FBIZOBJID varchar(100), FCLIENTIP varchar(50), FCLIENTTYPE varchar(50), FOPTIME timestamp, FOPNAMEE varchar(200),
  FOPDESCRIPTIONE varchar(2000), FCLIENTNAMEE varchar(200), FUSERNAME varchar(200), FBIZAPPNAME varchar(200),
  FBIZOBJNAME varchar(200), FORGNAME varchar(200), FMODIFYBILLID varchar(50), FMODIFYCONTENT varchar(4000),
  FMODIFYCONTENT_TAG varchar(4000), FMODIFYFIELDS varchar(2000), FMODIFYBILLNO varchar(100));
create table if not exists T_LOG_APP_L (FPKID varchar(50), FID bigint, FLOCALEID varchar(20), FOPNAME varchar(200),
  FOPDESCRIPTION varchar(2000), FCLIENTNAME varchar(200));
create table if not exists T_LOG_ARCHIVE (FID bigint primary key, FUSERID bigint, FBIZAPPID varchar(50), FORGID bigint,
  FBIZOBJID varchar(100), FCLIENTIP varchar(50), FCLIENTTYPE varchar(50), FOPTIME timestamp, FOPNAMEE varchar(200),
  FOPDESCRIPTIONE varchar(2000), FCLIENTNAMEE varchar(200), FUSERNAME varchar(200), FBIZAPPNAME varchar(200),
  FBIZOBJNAME varchar(200), FORGNAME varchar(200), FMODIFYBILLID varchar(50), FMODIFYCONTENT varchar(4000),
  FMODIFYCONTENT_TAG varchar(4000), FMODIFYFIELDS varchar(2000), FMODIFYBILLNO varchar(100));
