-- Secondary indexes for schema/schema_speed_mysql.sql, made by
-- schema.SchemaManagerMysql.createIndex after the bulk loads, and by DBInterface.createIndex
-- for the model-building jobs, which drop them again with schema/index_drop.sql.
-- A statement ends at a blank line or at a line starting with two dashes.
CREATE INDEX bingodocuments_class ON bingodocuments (Class_ID)

CREATE INDEX bingodocuments_md5 ON bingodocuments (MD5)

CREATE INDEX links_id ON links (ID)

CREATE INDEX links_link_id ON links (Link_ID)

CREATE INDEX documentfeatures_id ON documentfeatures (ID, Term)

CREATE INDEX documentfeatures_term ON documentfeatures (Term)

CREATE INDEX terms_id ON terms (ID, Pos)

CREATE INDEX classfeatures_class ON classfeatures (Class_ID, Term)

CREATE INDEX classes_name ON classes (Name(255))

CREATE INDEX google_url ON google (URL(255), Type)
