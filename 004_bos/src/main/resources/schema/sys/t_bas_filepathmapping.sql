create table if not exists t_bas_filepathmapping (fid bigint primary key, ffileid varchar(64), fpath varchar(2000));
