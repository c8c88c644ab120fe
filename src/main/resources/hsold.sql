create database if not exists hsold;
create table if not exists hsold.show_text_keyword (id string, keyword string) row format delimited fields terminated by ',';
