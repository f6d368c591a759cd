-- The print templates: form templates (t_svc_printmeta), the template library's samples (t_svc_printtpl), their names
-- per language (_L) and their resource files (t_svc_printresource: an image's URL, or its bytes for a sample).
create table if not exists t_svc_printmeta (fid varchar(36), fnumber varchar(200), fname varchar(500), fdata varchar(1000000),
  ftype varchar(10), fbizappid varchar(36), fmasterid varchar(36), fcreatorid bigint, fmodifierid bigint, fcreatetime timestamp,
  fmodifytime timestamp, fstatus varchar(10), fenable varchar(10), fversion varchar(10), fformid varchar(100), fstplid varchar(36),
  forgid bigint, ftpltype varchar(10), primary key (fid));
create table if not exists t_svc_printmeta_L (fpkid varchar(36), fid varchar(36), flocaleid varchar(20), fname varchar(500),
  primary key (fpkid));
create table if not exists t_svc_printtpl (fid varchar(36), fnumber varchar(200), fname varchar(500), fdata varchar(1000000),
  ftype varchar(20), fbizappid varchar(36), fmasterid varchar(36), fcreatorid bigint, fmodifierid bigint, fcreatetime timestamp,
  fmodifytime timestamp, fstatus varchar(10), fenable varchar(10), fversion varchar(10), fdirection varchar(10), primary key (fid));
create table if not exists t_svc_printtpl_L (fpkid varchar(36), fid varchar(36), flocaleid varchar(20), fname varchar(500),
  primary key (fpkid));
create table if not exists t_svc_printresource (fid bigint, filename varchar(500), filetype varchar(50), ftype varchar(10),
  filesize bigint, fprinttplid varchar(36), fpowerscope varchar(10), fcreatorid bigint, fcreatetime timestamp,
  furl varchar(2000), fdata varbinary(100000000), primary key (fid));
