-- Users and organisations whose names the operation log shows (route base).
create table if not exists t_SEC_User (FID bigint primary key, FNUMBER varchar(100), FTRUENAME varchar(200), FPHONE varchar(50), FMASTERID bigint);
create table if not exists t_SEC_User_L (FPKID varchar(50), FID bigint, FLOCALEID varchar(20), FTRUENAME varchar(200));
create table if not exists t_sec_user_u (FID bigint primary key, FUSERNAME varchar(100));
create table if not exists t_ORG_ORG (FID bigint primary key, FNUMBER varchar(100), FNAME varchar(200), FMASTERID bigint);
create table if not exists t_ORG_ORG_L (FPKID varchar(50), FID bigint, FLOCALEID varchar(20), FNAME varchar(200));
