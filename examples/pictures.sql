-- Seed for examples/picture-import.txt: the picture-resource categories the zip's folders map to.
insert into t_bos_rescategory (fid, fnumber, fname, flevel, flongnumber) values (301, 'images', '图片', 1, 'images');
insert into t_bos_rescategory (fid, fnumber, fname, flevel, flongnumber) values (302, 'banner', '横幅', 2, 'images.banner');
insert into t_bos_rescategory (fid, fnumber, fname, flevel, flongnumber) values (303, 'icons', '图标', 1, 'icons');
