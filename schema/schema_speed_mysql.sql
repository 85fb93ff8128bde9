-- Tables and views of the program for MySQL/MariaDB. schema.SchemaManagerMysql runs this
-- file after user_mysql.sql, connected as the program's account to its database.
-- A statement ends at a blank line or at a line starting with two dashes, so a statement
-- itself holds neither. The code spells table names in mixed case (BingoDocuments and
-- bingodocuments, Classifier and CLASSIFIER), so the server must run with
-- lower_case_table_names=1. Text columns compare case-sensitively (utf8mb4_bin).
-- Secondary indexes are in index.sql, so that bulk loads run without them.
--
-- Crawled and training documents: DBInterface.pushLink, pushTrainingDocument, pullLink,
-- updateStatus, updateSVMResult; WebRanker writes PageRank, AuthScore and HubScore.
-- ID is the key that rejects a document stored twice. Lastmod gets a default, because
-- pushTrainingDocument leaves it out and pullLink needs it.
CREATE TABLE IF NOT EXISTS bingodocuments (
    ID BIGINT NOT NULL,
    URL VARCHAR(2048),
    Hostname VARCHAR(255),
    IP BIGINT,
    Port INT,
    Filename VARCHAR(2048),
    Lastmod DATETIME DEFAULT CURRENT_TIMESTAMP,
    Mime VARCHAR(255),
    ResponseCode INT,
    ContentEncoding VARCHAR(255),
    Expiration BIGINT,
    Status CHAR(1) NOT NULL,
    Depth INT,
    Class_ID INT DEFAULT 0,
    SvmScore DOUBLE,
    HashCode BIGINT,
    MD5 BIGINT,
    PageRank DOUBLE,
    AuthScore DOUBLE,
    HubScore DOUBLE,
    PRIMARY KEY (ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin

-- The classes of the topic tree: DBInterface.pushClasses, berechne_df.
CREATE TABLE IF NOT EXISTS classes (
    Class_ID INT NOT NULL,
    Name VARCHAR(1000),
    PRIMARY KEY (Class_ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin

-- Stored classifier trees: MySQLInterface.pushModel writes Timestamp as milliseconds since
-- the epoch and the tree as a serialized blob; the ID comes from AUTO_INCREMENT.
CREATE TABLE IF NOT EXISTS classifier (
    ID INT NOT NULL AUTO_INCREMENT,
    Timestamp BIGINT,
    Type INT,
    Step INT,
    Classifier LONGBLOB,
    PRIMARY KEY (ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin

-- Outgoing links of a document: ID is the source document, Link_ID the ID of the target URL.
CREATE TABLE IF NOT EXISTS links (
    ID BIGINT NOT NULL,
    Target TEXT,
    Hostname VARCHAR(255),
    Link_ID BIGINT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin

-- Feature vector of a document: DBInterface.pushFeatures, pullFeatures; DfThread, MiManager.
CREATE TABLE IF NOT EXISTS documentfeatures (
    ID BIGINT NOT NULL,
    Term VARCHAR(255) NOT NULL,
    TF DOUBLE,
    RTF DOUBLE,
    TF_IDF DOUBLE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin

-- Text of a training document, one row per term: DBInterface.pushTerms, pullTerms.
CREATE TABLE IF NOT EXISTS terms (
    ID BIGINT NOT NULL,
    Term VARCHAR(255),
    Stem VARCHAR(255),
    Pos INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin

-- Features of a class: DfThread writes DF and IDF, MiStore writes MI;
-- BingoFeatureReader and DBInterface.getIndicators read them.
CREATE TABLE IF NOT EXISTS classfeatures (
    Class_ID INT NOT NULL,
    Term VARCHAR(255) NOT NULL,
    DF INT,
    IDF DOUBLE,
    MI DOUBLE,
    Evaluation DOUBLE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin

CREATE TABLE IF NOT EXISTS stopwords (
    Term VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin

-- Documents whose content equals an earlier one (same MD5): Link_ID is the earlier document.
CREATE TABLE IF NOT EXISTS duplicates (
    ID BIGINT NOT NULL,
    Link_ID BIGINT,
    MD5 BIGINT,
    PRIMARY KEY (ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin

-- Title, preview and content of a document: pushPreviews, pullArchiveFile, pullLink.
-- ID is the key whose duplicate-entry error pushPreviews ignores.
CREATE TABLE IF NOT EXISTS archivefiles (
    ID BIGINT NOT NULL,
    Title TEXT,
    Preview TEXT,
    Source LONGBLOB,
    PRIMARY KEY (ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin

-- Start URLs of the crawler: WebAPI.StaticSubmitter writes them, getStartLinks reads the
-- first column.
CREATE TABLE IF NOT EXISTS start_urls (
    Link VARCHAR(2048)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin

-- Results of the web search lookups in bingo.google.google_main, Type is 'link' or 'related'.
CREATE TABLE IF NOT EXISTS google (
    URL VARCHAR(2048),
    Type VARCHAR(16),
    Target VARCHAR(2048),
    Cache VARCHAR(2048),
    Translate VARCHAR(2048),
    Category VARCHAR(2048)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin

-- The document list of DBFrame, which adds the WHERE clause typed by the user.
CREATE OR REPLACE VIEW documents AS
SELECT b.URL AS url, b.ID AS id, c.Name AS class, b.AuthScore AS authority,
       b.HubScore AS hub, b.PageRank AS pagerank, b.SvmScore AS svm, b.Status AS status,
       b.Hostname AS host, b.Mime AS mime
FROM bingodocuments b LEFT JOIN classes c ON c.Class_ID = b.Class_ID
