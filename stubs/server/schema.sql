-- Schema of the stand-in for the garage app's backend server (stub.backend.BackendServer).
-- The server applies it at every start, so every statement is idempotent. Column names are the
-- ones the app sends and reads (DatabaseHelper's constants and the item classes' fields).
-- Lines that start with "--" are comments; statements end with ";" at the end of a line.

CREATE TABLE IF NOT EXISTS customer (
  CUST_ID       BIGINT       NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CUST_NAME     VARCHAR(100) NULL,
  CUST_CONTACT  VARCHAR(20)  NULL,
  CUST_WHATSAPP VARCHAR(20)  NULL,
  CUST_EMAIL    VARCHAR(100) NULL,
  CUST_ADDRESS  TEXT         NULL
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS vehicles (
  VEH_ID       BIGINT       NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CUST_CONTACT VARCHAR(20)  NULL,
  VEH_REG_NO   VARCHAR(20)  NULL,
  VEH_COMPANY  VARCHAR(50)  NULL,
  VEH_MODEL    VARCHAR(50)  NULL,
  -- the app writes month/year, e.g. 5/2015
  VEH_YEAR     VARCHAR(10)  NULL,
  VEH_COLOR    VARCHAR(30)  NULL,
  -- "Petrol" or "Diesel", as the fuel spinner gives it
  VEH_FUEL     VARCHAR(10)  NULL,
  VEH_IMG      VARCHAR(255) NULL
) DEFAULT CHARSET = utf8mb4;

-- A booking. The app inserts it without W_STATUS, and the schedule and new-work screens list
-- W_STATUS = 'WAITING'; PENDING, COMPLETE and CANCELLED follow.
CREATE TABLE IF NOT EXISTS work (
  W_ID            BIGINT        NOT NULL AUTO_INCREMENT PRIMARY KEY,
  VEH_REG_NO      VARCHAR(20)   NULL,
  CUST_CONTACT    VARCHAR(20)   NULL,
  VEH_REMARK      TEXT          NULL,
  COMPLAINT       TEXT          NULL,
  -- "YES" when the job was booked, else "NO"
  STAGE_1         VARCHAR(5)    NOT NULL DEFAULT 'NO',
  STAGE_2_PETROL  VARCHAR(5)    NOT NULL DEFAULT 'NO',
  STAGE_2_DIESEL  VARCHAR(5)    NOT NULL DEFAULT 'NO',
  EGR             VARCHAR(5)    NOT NULL DEFAULT 'NO',
  -- screens call .length() on RATE, ADVANCE, PAYMENT and KM and read them as numbers
  RATE            DECIMAL(10,2) NOT NULL DEFAULT 0,
  KM              VARCHAR(20)   NOT NULL DEFAULT '0',
  PICKUP_TYPE     VARCHAR(20)   NULL,
  PICKUP_ADDRESS  TEXT          NULL,
  -- the app writes yyyy-M-d and compares it with such strings
  PICKUP_DATE     DATE          NULL,
  -- HH:mm (or H:m), read with STR_TO_DATE(PICKUP_TIME, '%H:%i')
  PICKUP_TIME     VARCHAR(10)   NULL,
  -- IN: the vehicle is at the garage, OUT: still to be picked up
  V_STATUS        VARCHAR(10)   NULL,
  W_STATUS        VARCHAR(20)   NOT NULL DEFAULT 'WAITING',
  -- the day the job card started the work (NULL while waiting); monthly revenue groups by it
  W_START_DATE    DATE          NULL,
  W_END_DATE      DATE          NULL,
  W_END_TIME      VARCHAR(10)   NULL,
  INSURANCE_DATE  DATE          NULL,
  POLLUTION_DATE  DATE          NULL,
  ENGINE_IMG      VARCHAR(255)  NULL,
  BEFORE_IMG      VARCHAR(255)  NULL,
  AFTER_IMG       VARCHAR(255)  NULL,
  ADVANCE         DECIMAL(10,2) NOT NULL DEFAULT 0,
  PAYMENT         DECIMAL(10,2) NOT NULL DEFAULT 0,
  -- CompleteWorkActivity's ALTER adds the two columns below AFTER `PAY`; they exist already,
  -- so that ALTER fails (duplicate column) and the app only logs it
  PAY             VARCHAR(20)   NULL,
  W_COMPLETE_DATE DATE          NULL,
  W_COMPLETE_TIME TEXT          NULL,
  -- link of the invoice PDF, as answered by POST /pdf
  INVOICE         VARCHAR(255)  NULL
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS enquiry (
  J_ID           BIGINT        NOT NULL AUTO_INCREMENT PRIMARY KEY,
  J_DATE         DATE          NULL,
  VEH_REG_NO     VARCHAR(20)   NULL,
  CUST_CONTACT   VARCHAR(20)   NULL,
  VEH_REMARK     TEXT          NULL,
  COMPLAINT      TEXT          NULL,
  STAGE_1        VARCHAR(5)    NOT NULL DEFAULT 'NO',
  STAGE_2_PETROL VARCHAR(5)    NOT NULL DEFAULT 'NO',
  STAGE_2_DIESEL VARCHAR(5)    NOT NULL DEFAULT 'NO',
  EGR            VARCHAR(5)    NOT NULL DEFAULT 'NO',
  RATE           DECIMAL(10,2) NULL,
  KM             VARCHAR(20)   NOT NULL DEFAULT '0'
) DEFAULT CHARSET = utf8mb4;

-- Prices. SLNO 1-3: stage-1 cleaning by kilometre band (key in PARTS_CLEANED, price in EGR);
-- SLNO 4-5: spark plug / throttle body prices; SLNO > 5: EGR cleaning price per make and model.
CREATE TABLE IF NOT EXISTS price_list (
  SLNO          BIGINT      NOT NULL AUTO_INCREMENT PRIMARY KEY,
  FUEL_TYPES    VARCHAR(20) NULL,
  COMPANY       VARCHAR(50) NULL,
  MODEL         VARCHAR(50) NULL,
  PARTS_CLEANED TEXT        NULL,
  EGR           DOUBLE      NULL
) DEFAULT CHARSET = utf8mb4;

-- ACC_TYPE is "Partners" or "Workers". The login screen matches the password in SQL, so it is
-- stored as typed. No account is shipped: make one with BackendServer's add-account command.
CREATE TABLE IF NOT EXISTS account (
  ACC_ID       BIGINT       NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ACC_NAME     VARCHAR(100) NULL,
  ACC_CONTACT  VARCHAR(20)  NULL,
  ACC_TYPE     VARCHAR(20)  NULL,
  ACC_USERNAME VARCHAR(50)  NULL,
  ACC_PASSWORD VARCHAR(100) NULL
) DEFAULT CHARSET = utf8mb4;

-- Seed, only into an empty price list. The booking screens look these rows up by number:
-- COMPANY = 'GARAGE996' AND SLNO <= 3 gives kmPriceMapper, read with the keys "50000" (below
-- 50000 km), "100000" (below 100000 km) and "100001"; COMPANY = 'PETROL' AND
-- FUEL_TYPES = 'PETROLS' AND SLNO <= 5 gives PetrolMapper, read with "SPARK" and "TROTTLE";
-- SLNO > 5 AND FUEL_TYPES = 'Petrol' or 'Diesel' lists the makes, and COMPANY = ... AND SLNO > 5
-- their models, whose EGR is the EGR cleaning price.
INSERT INTO price_list (SLNO, FUEL_TYPES, COMPANY, MODEL, PARTS_CLEANED, EGR)
WITH seed (SLNO, FUEL_TYPES, COMPANY, MODEL, PARTS_CLEANED, EGR) AS (VALUES
  (1,  'ALL',     'GARAGE996', 'STAGE 1', '50000',   1500),
  (2,  'ALL',     'GARAGE996', 'STAGE 1', '100000',  2000),
  (3,  'ALL',     'GARAGE996', 'STAGE 1', '100001',  2500),
  (4,  'PETROLS', 'PETROL',    'STAGE 2', 'SPARK',    800),
  (5,  'PETROLS', 'PETROL',    'STAGE 2', 'TROTTLE', 1000),
  (6,  'Diesel',  'Mahindra',  'XUV500',   'EGR valve, EGR cooler, intake manifold', 3500),
  (7,  'Diesel',  'Mahindra',  'Scorpio',  'EGR valve, EGR cooler, intake manifold', 3200),
  (8,  'Diesel',  'Toyota',    'Innova',   'EGR valve, EGR cooler, intake manifold, throttle body', 3800),
  (9,  'Diesel',  'Tata',      'Nexon',    'EGR valve, intake manifold', 2600),
  (10, 'Petrol',  'Maruti',    'Swift',    'EGR valve, throttle body', 1800),
  (11, 'Petrol',  'Maruti',    'Baleno',   'EGR valve, throttle body', 1900),
  (12, 'Petrol',  'Honda',     'City',     'EGR valve, throttle body, intake manifold', 2200))
SELECT * FROM seed WHERE NOT EXISTS (SELECT 1 FROM price_list);
