/*
 * Defines the app's local SQLite schema for card records and their lookup tables, and keeps it
 * current through the platform's open-helper lifecycle. Building a helper opens the database for
 * writing straight away. The platform then runs onCreate on a new file, or onUpgrade when the
 * stored version is lower than DATABASE_VERSION. onCreate builds nine tables at the current layout
 * and seeds only country_code, in one multi-row INSERT with a code, three names, a continent tag
 * and a comma-wrapped number list per row. Most columns are declared without a type, so SQLite
 * keeps values as given; only the *_sno columns are INTEGER NOT NULL. onUpgrade replays ordered
 * ALTER and CREATE steps so an older file gains the columns and table added since, and the name
 * and version constants tie all these paths together.
 */
package net.ixleto.polaris_iexhibition.DataBaseHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.ixleto.polaris_iexhibition.Common.Log;

/**
 * iExhibition主要SQLite資料庫
 * 代表本機用SQLite Table各欄位參數，都集中在本檔案
 */
public class iExhibitionHelper extends SQLiteOpenHelper {
    /**
     * File name that getInstance hands to the platform, so every helper obtained through
     * getInstance opens this same database file in the app's private database storage.
     */
    static final String DATABASE_NAME = "iExhibition";
    /**
     * Compared with the version stored in the file when it is opened: a file at 1 or 2 goes
     * through onUpgrade's fall-through steps, and a brand-new file, which has no stored version
     * yet, goes through onCreate. Raising this number needs a matching new case in onUpgrade after
     * case 2 and before default, so an existing v3 file gets the new columns. onCreate also needs
     * the same change so fresh installs match.
     */
    static final int DATABASE_VERSION = 3;
    /**
     * Context supplied to the constructor, held for the life of this helper.
     */
    private Context mContext;

    /**
     * 初始化 iExhibitionHelper
     */
    public iExhibitionHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                             int version) {
        // Records name, optional cursor factory and version in the platform helper; this call
        // alone does not open or create the file.
        super(context, name, factory, version);
        // Assigned once here and never replaced, so it always refers to the Context the caller
        // passed in.
        mContext = context;
        // Opens the database eagerly so creation or migration happens now rather than at the first
        // query. As a result, construction does disk I/O and runs onCreate or onUpgrade on the
        // calling thread, and it throws SQLiteException if the file cannot be opened for writing.
        // The returned handle is not stored here; later getWritableDatabase or getReadableDatabase
        // calls on this helper reuse the connection already open.
        getWritableDatabase();
    }

    /**
     * Builds a new helper on every call instead of caching one, always with the fixed name, no
     * cursor factory and DATABASE_VERSION. Because the constructor opens the database, any call
     * may trigger creation or migration. Once a file has been opened at version 3, later calls
     * just open it again. Each returned helper owns its own connection unless the caller keeps and
     * reuses one instance.
     */
    public static iExhibitionHelper getInstance(Context context) {
        // A null factory makes queries on this helper return the platform's default cursor type.
        return new iExhibitionHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // 建立Table
    @Override
    public void onCreate(SQLiteDatabase db) {
        //card(個人資料)
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + "card (card_id PRIMARY KEY,groups_id,fkind_id,country_code,pro_code,card_attribute,card_pname,card_location," +
                "card_longitude,card_latitude,card_scanpic,card_area,card_sic,card_pkind,card_name,card_cname,card_email,card_link," +
                "card_tel,card_phone,card_fax,card_cname2,card_email2,card_link2,card_tel2,card_phone2,card_fax2," +
                "card_cname3,card_email3,card_link3,card_tel3,card_phone3,card_fax3," +
                "card_memo,card_pic01,card_pic02,card_pic03,card_pic04,card_pic05,card_voice01,card_voice02,card_voice03," +
                "insert_in,usr_id,card_updtime,card_upload,card_back_pname,card_back_scanpic,card_date," +
                "card_industry,card_degree,usr_name,card_attribute_other," +
                "card_back_cname,card_back_email,card_back_tel,card_back_fax,card_back_phone,card_back_link," +
                "card_back_cname2,card_back_email2,card_back_tel2,card_back_fax2,card_back_phone2,card_back_link2,"+
                "card_back_cname3,card_back_email3,card_back_tel3,card_back_fax3,card_back_phone3,card_back_link3,"+
                "card_voice01_name,card_voice02_name,card_voice03_name" +
                ");");

        //country_code(國家代號)
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + "country_code (country_code PRIMARY KEY,country_name_en,country_name_tw,country_name_cn,country_pcode,country_continent,country_lang);");

        //pro_code(省份代碼)
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + "pro_code (pro_code PRIMARY KEY,pro_sno,country_code,pro_name_en,pro_name_tw,pro_name_cn);");

        //fkind(名片分類)
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + "fkind (fkind_id PRIMARY KEY,fkind_sno INTEGER NOT NULL, fkind_name_en,fkind_name_tw,fkind_name_cn,fkind_online," +
                "fkind_updname,fkind_updtime);");

        //groups(群組)
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + "groups (groups_id PRIMARY KEY,groups_sno INTEGER NOT NULL, groups_name_en,groups_name_tw," +
                "groups_name_cn,groups_fixed,groups_online,groups_updname,groups_updtime);");

        //lang(語系)
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + "lang (lang_id PRIMARY KEY,lang_name,lang_short,lang_updname,lang_updtime);");

        //pkind(產品)
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + "pkind (pkind_id PRIMARY KEY,pkind_sno INTEGER NOT NULL, pkind_name,pkind_online,pkind_updname,pkind_updtime);");

        //push(推播訊息)
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + "push (push_id PRIMARY KEY,push_subject,push_memo,push_tag,push_send,push_updname,push_updtime);");

        //sic(產業別)
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + "sic (sic_code PRIMARY KEY,sic_sno INTEGER NOT NULL, sic_name,sic_online,sic_updname,sic_updtime);");

        //塞國碼資料
        db.execSQL(
                "INSERT INTO `country_code` (`country_code`, `country_name_en`, `country_name_tw`, `country_name_cn`, `country_pcode`, `country_continent`, `country_lang`) VALUES" +
                        "('TW','Taiwan','台灣','台湾','886','AS',',11,')," +
                        "('CN','China','中國','中国','86','AS',',12,')," +
                        "('ID','Indonesia','印尼','印尼','62','AS',',10,12,')," +
                        "('HK','Hong Kong','香港','香港','852','AS',',10,11,')," +
                        "('IN','India','印度','印度','91','AS',',10,')," +
                        "('JP','Japan','日本','日本','81','AS',',14,')," +
                        "('KP','North Korea','北韓','北韓','850','AS',',105,')," +
                        "('KR','South Korea','韓國','韩国','82','AS',',105,')," +
                        "('MO','Macao','澳門','澳门','853','AS',',11,')," +
                        "('MY','Malaysia','馬來西亞','马来西亚','60','AS',',10,')," +
                        "('PH','Philippines','菲律賓','菲律宾','63','AS',',10,13,')," +
                        "('SG','Singapore','新加坡','新加坡','65','AS',',10,11,')," +
                        "('TH','Thailand','泰國','泰国','66','AS',',103,')," +
                        "('AD','Andorra','安道爾','安道尔','376','EU',',13,18,')," +
                        "('AE','United Arab Em.','阿聯酋','阿联酋','971','AS',',15,')," +
                        "('AF','Afghanistan','阿富汗','阿富汗','93','AS',',15,')," +
                        "('AG','Antigua and Barbuda','安提瓜和巴布達','安提瓜和巴布达','1268','EU',',10,')," +
                        "('AI','Anguilla','安圭拉','安圭拉','1264','NA',',10,')," +
                        "('AL','Albania','阿爾巴尼亞','阿尔巴尼亚','355','EU',',10,')," +
                        "('AM','Armenia','亞美尼亞','亚美尼亚','374','AS',',16,')," +
                        "('AO','Angola','安哥拉','安哥拉','244','AF',',17,')," +
                        "('AQ','Antarctica','南極洲','南极洲','672','AN',',10,')," +
                        "('AR','Argentina','阿根廷','阿根廷','54','SA',',13,')," +
                        "('AS','American Samoa','美屬薩摩亞','美属萨摩亚','1684','OA',',10,')," +
                        "('AT','Austria','奧地利','奥地利','43','EU',',19,')," +
                        "('AU','Australia','澳大利亞','澳大利亚','61','OA',',10,')," +
                        "('AW','Aruba','阿魯巴','阿鲁巴','297','SA',',13,17,')," +
                        "('AX','Aland Islands','奧蘭群島','奥兰群岛','358','EU',',10,')," +
                        "('AZ','Azerbaijan','阿塞拜疆','阿塞拜疆','994','AS',',16,')," +
                        "('BA','Bosnia','波斯尼亞','波斯尼亚','387','EU',',16,')," +
                        "('BB','Barbados','巴巴多斯','巴巴多斯','1246','NA',',10,')," +
                        "('BD','Bangladesh','孟加拉','孟加拉','880','AS',',10,15,')," +
                        "('BE','Belgium','比利時','比利时','32','EU',',18,19,')," +
                        "('BF','Burkina Faso','布基納法索','布基纳法索','226','AF',',18,')," +
                        "('BG','Bulgaria','保加利亞','保加利亚','359','EU',',10,')," +
                        "('BH','Bahrain','巴林','巴林','973','AS',',10,15,')," +
                        "('BI','Burundi','布隆迪','布隆迪','257','AF',',18,')," +
                        "('BJ','Benin','貝寧','贝宁','229','AF',',18,')," +
                        "('BL','Saint Barthelemy','聖巴泰勒米島','圣巴泰勒米岛','590','NA',',18,')," +
                        "('BM','Bermuda','百慕大','百慕大','1441','NA',',10,')," +
                        "('BN','Brunei','文萊','文莱','673','AS',',11,')," +
                        "('BO','Bolivia','玻利維亞','玻利维亚','591','SA',',13,')," +
                        "('BQ','Bonaire Sint Eustatius Saba','荷蘭加勒比區','荷兰加勒比区','31','NA',',10,')," +
                        "('BR','Brazil','巴西','巴西','55','SA',',13,17,')," +
                        "('BS','Bahamas','巴哈馬','巴哈马','1242','NA',',10,')," +
                        "('BT','Bhutan','不丹','不丹','975','AS',',10,')," +
                        "('BV','Bouvet Island','布韋島','布韦岛','47','AN',',10,')," +
                        "('BW','Botswana','博茨瓦納','博茨瓦纳','267','AF',',10,')," +
                        "('BY','Belarus','白俄羅斯','白俄罗斯','375','EU',',16,')," +
                        "('BZ','Belize','伯利茲','伯利兹','501','NA',',10,13,')," +
                        "('CA','Canada','加拿大','加拿大','1','NA',',10,18,')," +
                        "('CC','Cocos Islands','科科斯群島','科科斯群岛','61','AS',',10,')," +
                        "('CD','The Democratic Republic of Congo','剛果民主共和國','刚果民主共和国','243','AF',',18,')," +
                        "('CF','Central African Republic','中非','中非','236','AF',',18,')," +
                        "('CG','Congo','剛果共和國','刚果共和国','242','AF',',18,')," +
                        "('CH','Switzerland','瑞士','瑞士','41','EU',',19,')," +
                        "('CI','Ivory Coast','象牙海岸','科特迪瓦','225','AF',',18,')," +
                        "('CK','Cook Islands','庫克群島','库克群岛','682','OA',',10,')," +
                        "('CL','Chile','智利','智利','56','SA',',13,')," +
                        "('CM','Cameroon','喀麥隆','喀麦隆','237','AF',',10,18,')," +
                        "('CO','Colombia','哥倫比亞','哥伦比亚','57','SA',',13,')," +
                        "('CR','Costa Rica','哥斯達黎加','哥斯达黎加','506','NA',',13,')," +
                        "('CU','Cuba','古巴','古巴','53','NA',',13,')," +
                        "('CV','Cabo Verde','佛得角','佛得角','238','AF',',17,')," +
                        "('CW','Curacao','庫拉索島','库拉索岛','5999 ','NA',',10,')," +
                        "('CX','Christmas Island','聖誕島','圣诞岛','61','AS',',10,')," +
                        "('CY','Cyprus','塞浦路斯','塞浦路斯','357','AS',',10,102,109,')," +
                        "('CZ','Czech','捷克','捷克','420','EU',',16,19,')," +
                        "('DE','Germany','德國','德国','49','EU',',19,')," +
                        "('DJ','Djibouti','吉布提','吉布提','253','AF',',15,18,')," +
                        "('DK','Denmark','丹麥','丹麦','45','EU',',19,')," +
                        "('DM','Dominica','多米尼克','多米尼克','1767','NA',',10,')," +
                        "('DO','Dominican Rep','多米尼加','多米尼加','1809','NA',',13,')," +
                        "('DZ','Algeria','阿爾及利亞','阿尔及利亚','213','AF',',15,18,')," +
                        "('EC','Ecuador','厄瓜多爾','厄瓜多尔','593','SA',',13,')," +
                        "('EE','Estonia','愛沙尼亞','爱沙尼亚','372','EU',',10,16,19,')," +
                        "('EG','Egypt','埃及','埃及','20','AF',',15,')," +
                        "('EH','Western Sahara','西撒哈拉','西撒哈拉','212','AF',',15,')," +
                        "('ER','Eritrea','厄立特里亞','厄立特里亚','291','AF',',10,15,')," +
                        "('ES','Spain','西班牙','西班牙','34','EU',',13,')," +
                        "('ET','Ethiopia','埃塞俄比亞','埃塞俄比亚','251','AF',',10,')," +
                        "('FI','Finland','芬蘭','芬兰','358','EU',',10,')," +
                        "('FJ','Fiji','斐濟','斐济','679','OA',',10,')," +
                        "('FK','Falkland Islands','福克蘭群島','福克兰群岛','500','SA',',10,')," +
                        "('FM','Federated States of Micronesia','密克羅尼西亞聯邦','密克罗尼西亚联邦','691','OA',',10,')," +
                        "('FO','Faroe Islands','法羅群島','法罗群岛','298','EU',',10,')," +
                        "('FR','France','法國','法国','33','EU',',10,18,')," +
                        "('GA','Gabon','加蓬','加蓬','241','AF',',18,')," +
                        "('GB','Great Britain','英國','英国','44','EU',',10,')," +
                        "('GD','Grenada','格林納達','格林纳达','1473','NA',',10,')," +
                        "('GE','Georgia','格魯吉亞','格鲁吉亚','995','EU',',16,')," +
                        "('GF','French Guiana','法屬圭亞那','法属圭亚那','594','SA',',10,18,')," +
                        "('GG','Guernsey','根西島','根西岛','44','EU',',10,')," +
                        "('GH','Ghana','加納','加纳','233','AF',',10,')," +
                        "('GI','Gibraltar','直布羅陀','直布罗陀','350','EU',',10,13,')," +
                        "('GL','Greenland','格陵蘭','格陵兰','299','NA',',,')," +
                        "('GM','Gambia','岡比亞','冈比亚','220','AF',',10,')," +
                        "('GN','Guinea','幾內亞','几内亚','224','AF',',18,')," +
                        "('GP','Guadeloupe','瓜德羅普','瓜德罗普','590','NA',',10,18,')," +
                        "('GQ','Equatorial Guinea','赤道幾內亞','赤道几内亚','240','AF',',13,18,')," +
                        "('GR','Greece','希臘','希腊','30','EU',',10,18,')," +
                        "('GS','South Georgia and the Islands','南喬治亞島與南桑威奇群島','南乔治亚岛与南桑威奇群岛','44','AN',',10,')," +
                        "('GT','Guatemala','危地馬拉','危地马拉','502','NA',',13,')," +
                        "('GU','Guam','關島','关岛','1671','OA',',10,')," +
                        "('GW','Guinea-Bissau','幾內亞比紹','几内亚比绍','245','AF',',17,')," +
                        "('GY','Guyana','圭亞那','圭亚那','592','SA',',10,')," +
                        "('HM','Heard Island and McDonald Islands','赫德島和麥克唐納群島','赫德岛和麦克唐纳群岛','61','AN',',10,')," +
                        "('HN','Honduras','洪都拉斯','洪都拉斯','504','NA',',13,')," +
                        "('HR','Croatia','克羅地亞','克罗地亚','385','EU',',16,')," +
                        "('HT','Haiti','海地','海地','509','NA',',18,')," +
                        "('HU','Hungary','匈牙利','匈牙利','36','EU',',104,')," +
                        "('IE','Ireland','愛爾蘭','爱尔兰','353','EU',',10,')," +
                        "('IL','Israel','以色列','以色列','972','AS',',15,')," +
                        "('IM','Isle of Man','曼島','马恩岛','44','EU',',10,')," +
                        "('IO','British Indian Ocean Territory','英屬印度洋領地','英属印度洋领地','246','AF',',10,')," +
                        "('IQ','Iraq','伊拉克','伊拉克','964','AS',',15,')," +
                        "('IR','Iran','伊朗','伊朗','98','AS',',10,')," +
                        "('IS','Iceland','冰島','冰岛','354','EU',',10,19,')," +
                        "('IT','Italy','意大利','意大利','39','EU',',13,18,19,')," +
                        "('JE','Jersey','澤西島','泽西岛','44','EU',',10,18,')," +
                        "('JM','Jamaica','牙買加','牙买加','1876','NA',',10,')," +
                        "('JO','Jordan','約旦','约旦','962','AS',',15,')," +
                        "('KE','Kenya','肯尼亞','肯尼亚','254','AF',',10,')," +
                        "('KG','Kyrgyzstan','吉爾吉斯斯坦','吉尔吉斯斯坦','996','AS',',16,')," +
                        "('KH','Cambodia','柬埔寨','柬埔寨','855','AS',',10,11,18,')," +
                        "('KI','Kiribati','吉里巴斯','基里巴斯','686','OA',',10,')," +
                        "('KM','Comoros','科摩羅','科摩罗','269','AF',',15,18,')," +
                        "('KN','Saint Kitts and Nevis','聖基茨和尼維斯','圣基茨和尼维斯','1869','NA',',10,')," +
                        "('KW','Kuwait','科威特','科威特','965','AS',',15,')," +
                        "('KY','Cayman Islands','開曼群島','开曼群岛','1345','NA',',10,')," +
                        "('KZ','Kazakhstan','哈薩克斯坦','哈萨克斯坦','7','AS',',16,')," +
                        "('LA','Laos','老撾','老挝','856','AS',',10,18,')," +
                        "('LB','Lebanon','黎巴嫩','黎巴嫩','961','AS',',15,')," +
                        "('LC','Saint Lucia','聖盧西亞','圣卢西亚','1758','NA',',10,')," +
                        "('LI','Liechtenstein','列支敦士登','列支敦士登','423','EU',',19,')," +
                        "('LK','Sri Lanka','斯里蘭卡','斯里兰卡','94','AS',',10,103,')," +
                        "('LR','Liberia','利比里亞','利比里亚','231','AF',',10,')," +
                        "('LS','Lesotho','萊索托','莱索托','266','AF',',10,')," +
                        "('LT','Lithuania','立陶宛','立陶宛','370','EU',',16,')," +
                        "('LU','Luxembourg','盧森堡','卢森堡','352','EU',',18,19,')," +
                        "('LV','Latvia','拉脫維亞','拉脱维亚','371','EU',',16,')," +
                        "('LY','Libya','利比亞','利比亚','218','AF',',15,')," +
                        "('MA','Morocco','摩洛哥','摩洛哥','212','AF',',15,')," +
                        "('MC','Monaco','摩納哥','摩纳哥','377','EU',',18,')," +
                        "('MD','Republic of Moldova','摩爾多瓦','摩尔多瓦','373','EU',',16,')," +
                        "('ME','Montenegro','蒙特內哥羅','黑山','382','EU',',10,')," +
                        "('MF','Saint Martin','法屬聖馬丁','法属圣马丁','1599','NA',',18,')," +
                        "('MG','Madagascar','馬達加斯加','马达加斯加','261','AF',',18,')," +
                        "('MH','Marshall Islands','馬紹爾群島','马绍尔群岛','692','OA',',10,')," +
                        "('MK','Republic of Macedonia','馬其頓','马其顿','389','EU',',16,')," +
                        "('ML','Mali','馬里','马里','223','AF',',18,')," +
                        "('MM','Myanmar','緬甸','缅甸','95','AS',',10,')," +
                        "('MN','Mongolia','蒙古','蒙古','976','AS',',10,12,16,105,')," +
                        "('MP','Northern Mariana Islands','北馬里亞納群島','北马里亚纳群岛','1670','OA',',10,')," +
                        "('MQ','Martinique','馬提尼克','马提尼克','596','NA',',18,')," +
                        "('MR','Mauritania','毛里塔尼亞','毛里塔尼亚','222','AF',',15,18,')," +
                        "('MS','Montserrat','蒙塞拉特島','蒙塞拉特岛','1664','NA',',10,')," +
                        "('MT','Malta','馬耳他','马耳他','356','EU',',10,')," +
                        "('MU','Mauritius','毛里求斯','毛里求斯','230','AF',',10,18,')," +
                        "('MV','Maldives','馬爾代夫','马尔代夫','960','AS',',10,')," +
                        "('MW','Malawi','馬拉維','马拉维','265','AF',',10,')," +
                        "('MX','Mexico','墨西哥','墨西哥','52','NA',',13,')," +
                        "('MZ','Mozambique','莫桑比克','莫桑比克','258','AF',',17,')," +
                        "('NA','Namibia','納米比亞','纳米比亚','264','AF',',10,19,')," +
                        "('NC','New Caledonia','新喀里多尼亞','新喀里多尼亚','687','OA',',18,')," +
                        "('NE','Niger','尼日爾','尼日尔','227','AF',',18,')," +
                        "('NF','Norfolk Island','諾福克島','诺福克岛','672','OA',',10,')," +
                        "('NG','Nigeria','奈及利亞','尼日利亚','234','AF',',10,')," +
                        "('NI','Nicaragua','尼加拉瓜','尼加拉瓜','505','NA',',13,')," +
                        "('NL','Netherlands','荷蘭','荷兰','31','EU',',10,18,19,')," +
                        "('NO','Norway','挪威','挪威','47','EU',',10,')," +
                        "('NP','Nepal','尼泊爾','尼泊尔','977','AS',',10,')," +
                        "('NR','Nauru','諾魯','瑙鲁','674','OA',',10,')," +
                        "('NU','Niue','紐埃','纽埃','683','OA',',10,')," +
                        "('NZ','New Zealand','新西蘭','新西兰','64','OA',',10,')," +
                        "('OM','Oman','阿曼','阿曼','968','AS',',15,')," +
                        "('PA','Panama','巴拿馬','巴拿马','507','NA',',13,')," +
                        "('PE','Peru','秘魯','秘鲁','51','SA',',13,')," +
                        "('PF','French Polynesia','法屬波利尼西亞','法属波利尼西亚','689','OA',',18,')," +
                        "('PG','Papua New Guinea','巴布亞新幾內亞','巴布亚新几内亚','675','OA',',10,')," +
                        "('PK','Pakistan','巴基斯坦','巴基斯坦','92','AS',',10,')," +
                        "('PL','Poland','波蘭','波兰','48','EU',',16,')," +
                        "('PM','Saint Pierre and Miquelon','聖皮埃爾和密克隆群島','圣皮埃尔和密克隆群岛','508','NA',',18,')," +
                        "('PN','Pitcairn','皮特凱恩群島','皮特凯恩群岛','870','OA',',10,')," +
                        "('PR','Puerto Rico','波多黎各','波多黎各','1','NA',',10,13,')," +
                        "('PS','Gaza Strip','巴勒斯坦','巴勒斯坦','970','AS',',15,')," +
                        "('PT','Portugal','葡萄牙','葡萄牙','351','EU',',17,')," +
                        "('PW','Palau','帛琉','帕劳','680','OA',',10,')," +
                        "('PY','Paraguay','巴拉圭','巴拉圭','595','SA',',13,')," +
                        "('QA','Qatar','卡塔爾','卡塔尔','974','AS',',15,')," +
                        "('RE','Reunion','留尼旺','留尼汪','262','AF',',18,')," +
                        "('RO','Romania','羅馬尼亞','罗马尼亚','40','EU',',16,')," +
                        "('RS','Serbia','塞爾維亞','塞尔维亚','381','EU',',16,')," +
                        "('RU','Russian','俄羅斯','俄罗斯','7','AS',',16,')," +
                        "('RW','Rwanda','盧旺達','卢旺达','250','AF',',10,18,')," +
                        "('SA','Saudi Arabia','沙特阿拉伯','沙特阿拉伯','966','AS',',15,')," +
                        "('SB','Solomon Islands','索羅門群島','所罗门群岛','677','OA',',10,')," +
                        "('SC','Seychelles','塞舌爾','塞舌尔','248','AF',',10,18,')," +
                        "('SD','Sudan','蘇丹','苏丹','249','AF',',15,')," +
                        "('SE','Sweden','瑞典','瑞典','46','EU',',19,')," +
                        "('SH','Saint Helena','聖赫勒拿島','圣赫勒拿岛','290','NA',',10,')," +
                        "('SI','Slovenia','斯洛文尼亞','斯洛文尼亚','386','EU',',16,')," +
                        "('SJ','Svalbard','斯瓦爾巴群島和揚馬延島','斯瓦尔巴群岛和扬马延岛','47','EU',',,')," +
                        "('SK','Slovakia','斯洛伐克','斯洛伐克','421','EU',',16,')," +
                        "('SL','Sierra Leone','塞拉利昂','塞拉利昂','232','AF',',10,')," +
                        "('SM','San Marino','聖馬力諾','圣马力诺','378','EU',',13,18,')," +
                        "('SN','Senegal','塞內加爾','塞内加尔','221','AF',',18,')," +
                        "('SO','Somalia','索馬里','索马里','252','AF',',15,')," +
                        "('SR','Suriname','蘇里南','苏里南','597','SA',',19,')," +
                        "('SS','South Sudan','南蘇丹','南苏丹','211','AF',',10,')," +
                        "('ST','Sao Tome and Principe','聖多美和普林西比','圣多美和普林西比','239','AF',',17,')," +
                        "('SV','El Salvador','薩爾瓦多','萨尔瓦多','503','NA',',13,')," +
                        "('SX','Sint Maarten','聖馬丁島','圣马丁岛','1721','NA',',10,')," +
                        "('SY','Syrian Arab Republic','敘利亞','叙利亚','963','AS',',15,')," +
                        "('SZ','Swaziland','斯威士蘭','斯威士兰','268','AF',',10,')," +
                        "('TC','Turks and Caicos Islands','特克斯和凱科斯群島','特克斯和凯科斯群岛','1649','NA',',10,')," +
                        "('TD','Chad','乍得','乍得','235','AF',',15,18,')," +
                        "('TF','French Southern Territories','法屬南部領地','法属南部领地','33','AN',',10,')," +
                        "('TG','Togo','多哥','多哥','228','AF',',18,')," +
                        "('TJ','Tajikistan','塔吉克斯坦','塔吉克斯坦','992','AS',',16,')," +
                        "('TK','Tokelau','托克勞群島','托克劳群岛','690','OA',',10,')," +
                        "('TL','East Timor','東帝汶','东帝汶','670','AF',',17,')," +
                        "('TM','Turkmenistan','土庫曼斯坦','土库曼斯坦','993','AS',',16,')," +
                        "('TN','Tunisia','突尼斯','突尼斯','216','AF',',15,')," +
                        "('TO','Tonga','湯加','汤加','676','OA',',10,')," +
                        "('TR','Turkey','土耳其','土耳其','90','AS',',19,')," +
                        "('TT','Trinidad and Tobago','特立尼達和多巴哥','特立尼达和多巴哥','1868','SA',',10,')," +
                        "('TV','Tuvalu','吐瓦魯','图瓦卢','688','OA',',10,')," +
                        "('TZ','Tanzania','坦桑尼亞','坦桑尼亚','255','AF',',10,')," +
                        "('UA','Ukraine','烏克蘭','乌克兰','380','EU',',16,')," +
                        "('UG','Uganda','烏干達','乌干达','256','AF',',10,')," +
                        "('UM','United States Minor Outlying Islands','美國本土外小島嶼','美国本土外小岛屿','1','NA',',10,')," +
                        "('US','USA','美國','美国','1','NA',',10,13,')," +
                        "('UY','Uruguay','烏拉圭','乌拉圭','598','SA',',13,')," +
                        "('UZ','Uzbekistan','烏茲別克斯坦','乌兹别克斯坦','998','AS',',16,')," +
                        "('VA','Holy See','梵蒂岡','梵蒂冈','39','EU',',,')," +
                        "('VC','Saint Vincent and The Grenadines','聖文森特和格林納丁斯','圣文森特和格林纳丁斯','1784','NA',',10,')," +
                        "('VE','Venezuela','委內瑞拉','委内瑞拉','58','SA',',13,')," +
                        "('VG','British Virgin lslands','英屬維爾京群島','英属维尔京群岛','1284','NA',',10,')," +
                        "('VI','U.S. Virgin Islands','美屬維爾京群島','美属维尔京群岛','1340','NA',',10,')," +
                        "('VN','Viet Nam','越南','越南','84','AS',',107,')," +
                        "('VU','Vanuatu','瓦努阿圖','瓦努阿图','678','OA',',10,18,')," +
                        "('WF','Wallis and Futuna','瓦利斯和富圖納群島','瓦利斯和富圖納群島','681','OA',',18,')," +
                        "('WS','Samoa','薩摩亞','萨摩亚','685','OA',',10,')," +
                        "('YE','Yemen','也門','也门','967','AS',',15,')," +
                        "('YT','Mayotte','馬約特','马约特','262','AF',',18,')," +
                        "('ZA','South Africa','南非','南非','27','AF',',10,')," +
                        "('ZM','Zambia','贊比亞','赞比亚','260','AF',',10,')," +
                        "('ZW','Zimbabwe','津巴布韋','津巴布韦','263','AF',',10,');"
        );
    }

    // 更新Table
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs on every entry to onUpgrade, before the version check, with the same text as tag
        // and message; it carries no version numbers.
        Log.e("update", "update");
        // Migration runs only when moving forward. For example, a v1 file opened with
        // DATABASE_VERSION 3 arrives here with oldVersion 1 and newVersion 3 and takes this
        // branch. When the stored and requested versions are equal, the platform does not call
        // onUpgrade at all.
        if (newVersion > oldVersion) {
            // The platform already wraps onUpgrade in its own transaction, so this begins a nested
            // one. The work below is committed only when the outer transaction ends and every
            // level was marked successful. If any level ends unmarked, the whole outer transaction
            // is rolled back, including the platform's write of the new version number.
            db.beginTransaction();
            // Decides whether the nested transaction is marked successful after the steps finish;
            // a step that throws leaves the method before that check is reached.
            boolean success = true;
            // 執行資料庫更新，各版本依序往下執行
            switch (oldVersion) {
                // Step from version 1 to 2. It has no break, so after its statements control falls
                // into case 2 and then default. Tracing oldVersion 1: case 1 adds pro_code to card
                // and creates the pro_code table, case 2 adds nine card columns, and default exits
                // at version 3. A file at version 2 enters at case 2 directly and skips this step.
                case 1:    // oldVersion為1時，進行資料庫更新，到V2
                    // Adds the province code column to existing card rows, which read NULL for it
                    // until written. SQLite's ALTER TABLE ADD COLUMN throws if card already has a
                    // column of that name, which ends the upgrade with an exception.
                    db.execSQL("ALTER TABLE card ADD COLUMN pro_code VARCHAR");

                    //pro_code(省份代碼)
                    db.execSQL("CREATE TABLE IF NOT EXISTS "
                            + "pro_code (pro_code PRIMARY KEY,pro_sno,country_code,pro_name_en,pro_name_tw,pro_name_cn);");

                    // Advances the local copy of the version to show the v2 layout is reached. The
                    // switch picked its entry label once, so this does not decide which cases run;
                    // the fall-through does.
                    ++oldVersion;
                // Step from version 2 to 3, reached directly by a v2 file or by falling through
                // from case 1.
                case 2:    // oldVersion為2時，進行資料庫更新，到V3
                    // Each ALTER adds one nullable column with no default, so rows already stored
                    // hold NULL in it. All nine names here already appear in the card layout that
                    // onCreate builds, which is why a fresh install at version 3 never needs these
                    // statements.
                    db.execSQL("ALTER TABLE card ADD COLUMN card_attribute_other VARCHAR");
                    // One statement per column, because SQLite's ADD COLUMN accepts a single
                    // column each time.
                    db.execSQL("ALTER TABLE card ADD COLUMN card_back_email VARCHAR");
                    db.execSQL("ALTER TABLE card ADD COLUMN card_back_tel VARCHAR");
                    db.execSQL("ALTER TABLE card ADD COLUMN card_back_fax VARCHAR");
                    db.execSQL("ALTER TABLE card ADD COLUMN card_back_phone VARCHAR");
                    db.execSQL("ALTER TABLE card ADD COLUMN card_back_link VARCHAR");
                    // These three names follow the same 01 to 03 numbering as card_voice01 to
                    // card_voice03 in onCreate's card layout.
                    db.execSQL("ALTER TABLE card ADD COLUMN card_voice01_name VARCHAR");
                    db.execSQL("ALTER TABLE card ADD COLUMN card_voice02_name VARCHAR");
                    db.execSQL("ALTER TABLE card ADD COLUMN card_voice03_name VARCHAR");

                    // Marks that the v3 layout, equal to the current DATABASE_VERSION of 3, is
                    // reached.
                    ++oldVersion;
                // Any other oldVersion enters here and runs no migration step. The transaction
                // below is still marked successful, and the platform then records newVersion as
                // usual.
                default:
                    break;
            }
            // Marks the nested transaction clean when the flag holds. Ending it without this mark
            // would make the platform's outer transaction roll back, leaving the stored version
            // and the card table unchanged.
            if (success) db.setTransactionSuccessful();
            // Ends only the nested level; the real commit happens when the platform ends its outer
            // transaction after onUpgrade returns and the new version has been written.
            db.endTransaction();
        }
        else {    // 其它情況，則重建Table
            // Reached when newVersion is not greater than oldVersion, and runs the creation path
            // instead of migrating. Its CREATE TABLE IF NOT EXISTS statements leave existing
            // tables and their rows untouched.
            onCreate(db);
        }
    }
}
