-- The host's parameter tables: the parameter console's enabled clouds and apps, parameter publish objects, the
-- account book each org keeps, stored system parameters, and the permission rows the permission service answers from.
create table if not exists t_bas_sysparaconsole (FID varchar(50), FCLOUDID varchar(50), FAPPID varchar(50), FENABLED char(1));
create table if not exists t_host_parampublish (FID varchar(50) primary key, FFORMID varchar(100), FAPPID varchar(50),
  FCLOUDID varchar(50), FACTBOOKENABLE char(1));
create table if not exists t_host_orgacctbook (FORGID bigint primary key, FACCTBOOKID bigint);
create table if not exists t_host_sysparam (FCLOUDID varchar(50), FAPPID varchar(50), FVIEWTYPE varchar(20), FORGID bigint,
  FACCTBOOKID bigint, FDATA varchar(8000));
create table if not exists t_host_admin (FUSERID bigint primary key);
