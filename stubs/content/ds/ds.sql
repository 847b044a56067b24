-- Sample data sheets: two groups, three sheets. Paths are relative to hp/ds/.
CREATE TABLE DS_LIST ("GROUP" TEXT, TITLE TEXT, CONTENT_XML TEXT, EXTERNAL_XML TEXT, PHONE_TEMPLATE TEXT);
INSERT INTO DS_LIST VALUES ('Rack servers', 'R100 Rack Server', '', 'r100.xml', 'template/sheet.html');
INSERT INTO DS_LIST VALUES ('Rack servers', 'R200 Rack Server', '', '', 'r200.html');
INSERT INTO DS_LIST VALUES ('Tower servers', 'T10 Tower Server', '', '', 't10.html');
