-- Sample quick specs: a root (PARENT 0), two branches and three leaves (CONTENT 1), whose pages
-- are <ID>_div/<ID>_div.html under hp/qs/.
CREATE TABLE QS_LIST (ID INTEGER, PARENT INTEGER, CONTENT INTEGER, TITLE TEXT, TEXT TEXT, VERSION INTEGER, CHANGES TEXT);
INSERT INTO QS_LIST VALUES (1, 0, 0, 'Quick specs', '', 1, '');
INSERT INTO QS_LIST VALUES (10, 1, 0, 'Rack servers', '', 1, '');
INSERT INTO QS_LIST VALUES (20, 1, 0, 'Tower servers', '', 1, '');
INSERT INTO QS_LIST VALUES (11, 10, 1, 'R100 Rack Server', 'A 1U server with two processors and 16 memory slots', 3, 'Changed 2026-11-02');
INSERT INTO QS_LIST VALUES (12, 10, 1, 'R200 Rack Server', 'A 2U server with two processors and 32 memory slots', 2, 'Changed 2026-10-15');
INSERT INTO QS_LIST VALUES (21, 20, 1, 'T10 Tower Server', 'A quiet tower server for small offices', 1, 'Changed 2026-09-30');
