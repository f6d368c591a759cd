-- consume records and break-number ranges of the segment generator, used by raw SQL only
create table if not exists t_signer_record (FID varchar(36), FENTRYID varchar(36), FKEY varchar(255), FVERSION bigint, FCONSUMESEQ bigint, primary key (FID));
create table if not exists t_signer_compensator (fid varchar(36), fkey varchar(255), fstartseq int, fendseq int, primary key (fid));
