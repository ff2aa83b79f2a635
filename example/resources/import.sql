-- Rows Hibernate loads after it creates the tables (hbm2ddl create): the example's sequence definitions.
-- Sequence 1 (RenbanBatch): starts at 1, steps by 1, up to 99999, 10 numbers reserved at a time, 5 digits zero-padded.
INSERT INTO SeqDef (seqId, incrementBy, startWith, maxNumber, cacheSize, zeroPadding, padLength) VALUES ('1', 1, 1, 99999, 10, TRUE, 5);
