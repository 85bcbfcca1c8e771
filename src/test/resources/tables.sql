DROP TABLE IF EXISTS items;
CREATE TABLE items (
  id INT PRIMARY KEY,
  price DOUBLE,
  made DATE,
  at TIME,
  code CHAR(3),
  name VARCHAR(40),
  note TEXT,
  big BIGINT
);
DROP PROCEDURE IF EXISTS clear_items;
CREATE PROCEDURE clear_items() DELETE FROM items;
