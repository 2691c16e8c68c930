-- Tabellen und Daten des Beispiels (psql -f example/schema.sql)
DROP TABLE IF EXISTS bestellung;
DROP TABLE IF EXISTS kunde;
CREATE TABLE kunde (id serial PRIMARY KEY, name text NOT NULL, ort text);
CREATE TABLE bestellung (id serial PRIMARY KEY, kunde_id int NOT NULL REFERENCES kunde, artikel text, menge int);
INSERT INTO kunde (name, ort) VALUES ('Anna Alt', 'Essen'), ('Bernd Bunt', 'Bochum'), ('Clara Clever', 'Essen');
INSERT INTO bestellung (kunde_id, artikel, menge) VALUES (1, 'Schrauben', 100), (1, 'Muttern', 50), (3, 'Dübel', 20);
