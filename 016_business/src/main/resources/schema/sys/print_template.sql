-- The template library's samples are kept in basedata (schema/basedata/print_template.sql), where their entity, their
-- names and the designer's reads are; a sample's save writes its row through the base route, which reaches the same
-- table.
create linked table if not exists t_svc_printtpl('org.h2.Driver', '${url:basedata}', 'sa', '', 'T_SVC_PRINTTPL');
