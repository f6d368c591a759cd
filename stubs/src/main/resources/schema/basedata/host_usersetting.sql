-- The stand-in user settings: a user's value of a setting key (e.g. JSON: the columns of an entry grid).
create table if not exists t_host_usersetting (fuserid bigint, fkey varchar(200), fvalue varchar(4000));
