-- Drops the secondary indexes of index.sql again: DBInterface.dropIndex, run by the
-- model-building jobs after training (DBInterface.createIndex made them from index.sql)
-- and by Database > Drop indexes, so that the crawler's bulk inserts run without them.
-- A statement ends at a blank line or at a line starting with two dashes.
DROP INDEX bingodocuments_class ON bingodocuments

DROP INDEX bingodocuments_md5 ON bingodocuments

DROP INDEX links_id ON links

DROP INDEX links_link_id ON links

DROP INDEX documentfeatures_id ON documentfeatures

DROP INDEX documentfeatures_term ON documentfeatures

DROP INDEX terms_id ON terms

DROP INDEX classfeatures_class ON classfeatures

DROP INDEX classes_name ON classes

DROP INDEX google_url ON google
