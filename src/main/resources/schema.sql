-- The tables that the module's SQL uses, in their plainest form.
create table if not exists t_fah_evt_gen_rule (fid bigint primary key, fnumber varchar(50), fmasterid bigint);
create table if not exists t_ai_vchtemplate (fid bigint primary key, fnumber varchar(50), fxml clob, frelsrcbills varchar(1000));
create table if not exists t_ai_bizvoucher (fid bigint primary key, frefreshtime timestamp);
create table if not exists t_ai_bizvoucherentry (fid bigint, fentryid bigint primary key, fsourcebillentryid bigint, fsourceentrykey varchar(100), frelentitykey varchar(100));
create table if not exists t_ai_bizvouchersubentry (fentryid bigint, fdetailid bigint primary key, fseq int, fasstype varchar(100), fassval varchar(255));
create table if not exists t_fah_biz_dimgrp_data (fdimgrpid bigint, fevtid bigint, fdimvalue varchar(2000));
