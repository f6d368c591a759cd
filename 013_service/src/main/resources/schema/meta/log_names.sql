-- App and form names the operation log shows (route meta).
create table if not exists t_meta_bizapp_L (FPKID varchar(50), FID varchar(50), FLOCALEID varchar(20), FNAME varchar(200));
create table if not exists t_meta_formdesign_L (FPKID varchar(50), FID varchar(50), FNUMBER varchar(100), FLOCALEID varchar(20), FNAME varchar(200));
