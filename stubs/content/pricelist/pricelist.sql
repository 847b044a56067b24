-- Sample price list: TABS names each product table; in a product table, the H row's text lists
-- the spec names, and the rows are G (large group), C (middle group), S (section), R (part) and
-- T (text).
CREATE TABLE TABS (name TEXT, description TEXT);
INSERT INTO TABS VALUES ('rack', 'Rack servers');
INSERT INTO TABS VALUES ('tower', 'Tower servers');

CREATE TABLE rack (type TEXT, partno TEXT, pl TEXT, "desc" TEXT, price TEXT, text TEXT);
INSERT INTO rack VALUES ('H', '', '', '', '', 'Form,CPU,Memory,Drives,PSU');
INSERT INTO rack VALUES ('G', 'Rack servers', '', '', '', NULL);
INSERT INTO rack VALUES ('C', 'R100 family', '', '', '', NULL);
INSERT INTO rack VALUES ('S', 'Base models', '', '', '', NULL);
INSERT INTO rack VALUES ('R', 'R100-001', 'A1', 'R100 base model, 1 processor', '2,499', '"1U",1,64GB,4,1');
INSERT INTO rack VALUES ('R', 'R100-002', 'A1', 'R100 performance model, 2 processors', '3,999', '"1U",2,,8,2');
INSERT INTO rack VALUES ('S', 'Options', '', '', '', NULL);
INSERT INTO rack VALUES ('R', 'MEM-32G', 'B2', '32GB memory kit', '399', ',,32GB,,');
INSERT INTO rack VALUES ('R', 'SVC-INST', 'C3', 'Installation service', 'Call', NULL);
INSERT INTO rack VALUES ('T', 'Prices in USD, without tax.', '', '', '', NULL);

CREATE TABLE tower (type TEXT, partno TEXT, pl TEXT, "desc" TEXT, price TEXT, text TEXT);
INSERT INTO tower VALUES ('H', '', '', '', '', 'Form,CPU,Memory');
INSERT INTO tower VALUES ('G', 'Tower servers', '', '', '', NULL);
INSERT INTO tower VALUES ('R', 'T10-001', 'A1', 'T10 base model, 1 processor', '1,299', '"Tower",1,32GB');
