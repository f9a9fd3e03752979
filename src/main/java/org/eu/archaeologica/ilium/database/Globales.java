/*
 * Holds the constants that name the SQLite tables and columns of the excavation database, plus a
 * CSS stylesheet for HTML exports. Callers import the fields statically and splice them into SQL
 * text and ContentValues keys, so each value must equal the name in the database, and changing one
 * renames what every caller reads or writes. Where several constants share a value, they name the
 * same column. The stylesheet is bare CSS rules with no style tag, so it must be wrapped before
 * use; it ends each body with a page break and gives each td a third of the row.
 */
package org.eu.archaeologica.ilium.database;

/**
 * Every field is a public static final String set to a literal or a concatenation of literals, so
 * each is a compile-time constant: javac copies its value into each class that uses it, and a
 * changed value reaches a caller only once that caller is recompiled.
 */
public class Globales {

    /**
     * SQLite matches table and column names without regard to case, so the mixed case of values
     * such as SU, classes and Restos need not match the case used when the tables were created.
     */
    public static final String TABLE_SU = "SU";
    public static final String TABLE_MEASUREMENTS_UE = "DIMENSIONES_SU";
    public static final String TABLE_MATERIALS = "MATERIAE";
    public static final String TABLE_MEASUREMENTS_MATERIALS_UE = "DIMENSIONES_MATERIARUM_SU";
    public static final String TABLE_STRATIGRAPHIC_RELATIONS = "COLLIGATIONES_STRATIGRAPHICAE";
    public static final String TABLE_COMPOSITION_SU ="COMPOSITIO_SU";
    public static final String TABLE_FIND_COMPOSITION ="MATERIALtieneMATERIAL"; // MATERIALtieneMATERIAL is not a variable of the app but the name of the table which relates materials
    public static final String TABLE_PRODUCTIONS = "classes";
    public static final String TABLE_IMAGES = "IMAGINES";
    public static final String TABLE_RELATIONS_UE_IMAGES="COLLIGATIONES_SU_IMAGINUM";
    public static final String TABLE_INTERVENTION = "ACTIONES";
    public static final String TABLE_RELATIONS_UE_MATERIALS ="UEtieneMATERIAL";

    public static final String TABLE_RESTOS = "Restos";
    public static final String TABLE_SAMPLES = "MUESTRAS";
    public static final String TABLE_SETS = "CONJUNTOS";
    public static final String TABLE_POINTS = "PUNTOS";
    public static final String TABLE_TEXTS = "TESTOS";

    /**
     * Link tables are named by joining two entity words with tiene, and the constant name lists
     * the same pair in the same order, e.g. TABLE_RELATIONS_FIND_IMAGE is RESTOtieneIMAGEN and
     * TABLE_RELATIONS_SAMPLE_POINT is MUESTRAtienePUNTO.
     */
    public static final String TABLE_RELATIONS_FIND_IMAGE = "RESTOtieneIMAGEN";
    public static final String TABLE_RELATIONS_FIND_MATERIAL = "RESTOtieneMATERIAL";
    public static final String TABLE_RELATIONS_FIND_POINT = "RESTOtienePUNTO";
    public static final String TABLE_RELATIONS_FIND_TEXT = "RESTOtieneTEXTO";
    public static final String TABLE_RELATIONS_SAMPLE_MATERIAL = "MUESTRAtieneMATERIAL";
    public static final String TABLE_RELATIONS_MATERIAL_IMAGE = "MATERIALtieneIMAGEN";
    public static final String TABLE_RELATIONS_SAMPLE_POINT = "MUESTRAtienePUNTO";
    public static final String TABLE_RELATIONS_SAMPLE_IMAGE = "MUESTRAtieneIMAGEN";
    /**
     * These two drop the TABLE_RELATIONS_ prefix and put RELATION last, but their values follow
     * the same tiene pattern; searching by value, not by constant name, finds every link table.
     */
    public static final String TABLE_SAMPLE_SU_RELATION = "MUESTRAtieneUE";
    public static final String TABLE_SAMPLE_FIND_RELATION = "MUESTRAtieneRESTO";
    public static final String TABLE_RELATIONS_SU_POINT = "UEtienePUNTO";
    public static final String TABLE_RELATIONS_SU_SET = "UEtieneCONJUNTO";
    public static final String TABLE_RELATIONS_SQUARE_POINT ="CUADROtienePUNTO";
    public static final String TABLE_RELATIONS_SET_POINT = "CONJUNTOtienePUNTO";
    public static final String TABLE_RELATIONS_SU_TEXT = "UEtieneTEXTO";

    public static final String TABLE_RELATIONS_IMAGE_SQUARE = "IMAGENtieneCUADRO";
    public static final String TABLE_RELATIONS_SET_IMAGE = "CONJUNTOtieneIMAGEN";
    public static final String TABLE_RELATIONS_TOPOGRAPHY_POINT = "TOPOGRAFIAtienePUNTO";
    public static final String TABLE_RELATIONS_IMAGE_POINT = "IMAGENtienePUNTO";
    public static final String TABLE_RELATIONS_TEXT_IMAGE = "TEXTOtieneIMAGEN";

    public static final String TABLE_JOURNAL = "LIBELLUS";
    public static final String TABLE_IMAGE_FILES = "ARCHIVOSdeIMAGEN";
    public static final String TABLE_DB_SETTINGS = "STATUTA";
    /**
     * Measurement tables follow two schemes: the SU and material ones above are upper-case Latin
     * (DIMENSIONES_SU, DIMENSIONES_MATERIARUM_SU) while these are CamelCase Spanish, so a search
     * for one scheme misses the other.
     */
    public static final String TABLE_MEASUREMENTS_SAMPLE = "MedidasMuestra";
    public static final String TABLE_MEASUREMENTS_OBJECT = "MedidasResto";
    public static final String TABLE_TREATMENT_RESTOS = "AcabadosResto";
    public static final String TABLE_TREATMENT_UES = "AcabadosUe";
    public static final String TABLE_DECORATION_RESTOS = "DecoracionesResto";
    public static final String TABLE_DECORATION_UES = "DecoracionesUe";
    public static final String TABLE_MEASUREMENTS_SET = "MedidasConjuntos";

    /**
     * The trailing hyphen is part of the value, so prefix and name join directly:
     * PREFIX_STANDARD_MATERIALS + "x" gives "ilium-x".
     */
    public static final String PREFIX_STANDARD_MATERIALS = "ilium-";

    // Id compartidos por todas las tablas
    public static final String COLUMN_ID = "ID";
    /**
     * Key columns differ by table: materials use ID_MATERIAE, SUs ID_US, images ID_IMAGINIS, while
     * finds, samples and sets use the CamelCase IdResto, IdMuestra and IdConjunto.
     */
    public static final String COLUMN_ID_MATERIAL ="ID_MATERIAE";
    /**
     * COLUMN_UE and COLUMN_ID_SU both hold ID_US, so either names the same column and a rename has
     * to change both.
     */
    public static final String COLUMN_UE = "ID_US";
    public static final String COLUMN_IMAGE ="ID_IMAGINIS";
    public static final String COLUMN_ID_SU = "ID_US";
    public static final String COLUMN_RESTO = "IdResto";
    public static final String COLUMN_SAMPLE = "IdMuestra";
    public static final String COLUMN_SET = "IdConjunto";
    public static final String ID_SUJETO = "SUBIECTUS";
    public static final String ID_OBJETO = "OBJECTUS";

    // Columnas de la Tabla USS
    public static final String COLUMN_INTERVENTION = "ACTIO";
    public static final String COLUMN_TRENCH = "FOSSA";
    public static final String COLUMN_SQUARE = "Cuadro";
    public static final String COLUMN_SECTOR = "PARS";
    public static final String COLUMN_ID_SQUARE = "IdCuadro";
    /**
     * Despite its name, COLUMN_POINT holds an id column name, IdPunto, in the same style as
     * COLUMN_ID_SQUARE; COLUMN_SQUARE, by contrast, is Cuadro without the Id prefix.
     */
    public static final String COLUMN_POINT = "IdPunto";
    public static final String COLUMN_POSITION = "POSITIO";
    public static final String COLUMN_COMMENT = "NOTATIO";
    /**
     * SUBGENUS is also the value of COLUMN_TYPE and COLUMN_SU_SUB_TYPE, and GENUS that of
     * TYPE_OF_RELATION and COLUMN_SU_TYPE, so each group names one column wherever a table has it.
     */
    public static final String COLUMN_SUBTYPE_FOR_ALL = "SUBGENUS";
    public static final String COLUMN_TYPE_FOR_ALL = "GENUS";
    public static final String COLUMN_DESCRIPTION = "DESCRIPTIO";
    public static final String COLUMN_PERIOD = "AEVUM";
    public static final String COLUMN_TPQ = "TPQ";
    public static final String COLUMN_TAQ = "TAQ";
    public static final String COLUMN_ALTERATIONS = "Mutationes";
    public static final String COLUMN_VERSION ="VERSUS";
    public static final String COLUMN_AFFECTED ="GRADUS_IN_QUO_TANGATUR";
    public static final String COLUMN_SECTION ="SECTIO";
    public static final String COLUMN_BEFORE_OF ="ANTE";
    public static final String COLUMN_AFTER_TO ="POST";
    public static final String COLUMN_AREA ="REGIO";
    public static final String COLUMN_OBSERVATIONS ="NOTATIONES";
    public static final String COLUMN_COLOR ="COLOR";
    public static final String COLUMN_CONSISTENCE = "CONSISTENTIA";
    public static final String COLUMN_TEXTURE = "TEXTURA";
    public static final String COLUMN_ORIENTATION = "DIRECTIO";
    public static final String COLUMN_DIP = "CLIVUS";
    public static final String COLUMN_INTERPRETATION = "INTERPRETATIO";
    public static final String COLUMN_FUNCTION ="Functio";
    public static final String COLUMN_FORM ="Forma";
    public static final String COLUMN_DEFINITION_OF_FRAGMENT ="Definitio_fragmenti";
    public static final String COLUMN_NUMBER_OF_FRAGMENTS ="Quantitas_fragmentorum";
    public static final String COLUMN_RESIDUAL_INTRUSION ="Residuum_aut_intrusum";
    public static final String COLUMN_MOTIVO ="Motivo";
    /**
     * The excavation details screen writes its ResponsibleName field to this column, separately
     * from COLUMN_SCIENTIFIC_RESPONSIBLE.
     */
    public static final String COLUMN_RESPONSIBLE = "AUCTOR_SCHEDAE";
    public static final String COLUMN_PLACE = "ProcAct";
    public static final String COLUMN_TIMESTAMP = "Sigillum_temporis";
    public static final String COLUMN_RELIABILITY_INDEX = "FIRMITAS_TEMPORIS_DATI";
    public static final String COLUMN_REFINED_JUSTIFICATION = "Justificatio_temporis_singularis";
    /**
     * COLUMN_TYPE holds SUBGENUS, not GENUS: it equals COLUMN_SUBTYPE_FOR_ALL, and the GENUS
     * column is COLUMN_TYPE_FOR_ALL.
     */
    public static final String COLUMN_TYPE = "SUBGENUS";
    /**
     * Genus differs from GENUS only in case; SQLite treats the two as one name, so no table can
     * have both a COLUMN_TIPOLOGY and a COLUMN_TYPE_FOR_ALL column.
     */
    public static final String COLUMN_TIPOLOGY = "Genus";
    public static final String COLUMN_TIPOLOGICAL_SPECIFICATION ="Species";
    public static final String COLUMN_TPQ_REFINED = "Tpq_singularis";
    public static final String COLUMN_TAQ_REFINED = "Taq_singularis";
    public static final String COLUMN_FECHA = "DIES";
    public static final String COLUMN_TITLE ="TITULUS";
    public static final String COLUMN_SCIENTIFIC_RESPONSIBLE ="SCIENTIFICUS_CURATOR";
    public static final String COLUMN_PROVENIENCE ="PROVENIENS";
    public static final String COLUMN_EXECUTION ="EXSECUTOR";
    /**
     * CLASSIS is also the value of COLUMN_MEASUREMENTS_TYPE, so both constants name one column.
     */
    public static final String COLUMN_CLASS ="CLASSIS";
    public static final String COLUMN_TECHNIC ="ARS";
    public static final String COLUMN_CHRONOLOGY_TEXTUAL ="TEMPUS";
    public static final String COLUMN_DATATION_CRITERION ="PROBATIO_TEMPORIS_DATI";
    public static final String COLUMN_DISTINCTION_CRITERION ="AGNITIONIS_PROBATIO";
    /**
     * The excavation details screen stores the intervention's name here and reads it back by ID.
     */
    public static final String COLUMN_NAME ="NOMEN";
    public static final String COLUMN_NATURE ="ORIGO";
    public static final String COLUMN_GENESIS ="GENESIS";
    /**
     * Named outside the COLUMN_ pattern but holds GENUS, the value of COLUMN_TYPE_FOR_ALL.
     */
    public static final String TYPE_OF_RELATION = "GENUS";
    public static final String COLUMN_INSTRUMENT ="INSTRUMENTUM";
    /**
     * ANNOTAMENTUM, NOTATIONES (COLUMN_OBSERVATIONS) and NOTATIO (COLUMN_COMMENT) are three
     * distinct columns; the excavation details screen uses this one for its notes field.
     */
    public static final String COLUMN_NOTES ="ANNOTAMENTUM";

    /**
     * FORMA equals COLUMN_FORM's Forma apart from case, so in SQLite both constants address the
     * same column.
     */
    public static final String COLUMN_PLAN ="FORMA";
    public static final String COLUMN_SIGLA ="Sigla";
    public static final String COLUMN_RESIDUAL ="Residual";
    public static final String COLUMN_INTRUSION ="Intrusion";
    public static final String COLUMN_CLASS_CODE = "Sigla_generis";
    public static final String COLUMN_OBJECT = "Res";

    // US_materials Table

    public static final String COLUMN_PROPORTION = "PORTIO";

    public static final String COLUMN_MATERIAL = "MATERIAE_UNITATIS_STRATIGRAPHICAE";

    // Columnas de la tabla Images
    public static final String COLUMN_PATH ="ITER";

    //Columnas de la tabla Materials
    public static final String COLUMN_ORIGINAL_LANGUAGE ="LINGUA";

    // US-Compositon Table
    public static final String COLUMN_SU_TYPE ="GENUS";
    public static final String COLUMN_SU_DEFINITION ="DEFINITIO";
    public static final String COLUMN_SU_SUB_TYPE ="SUBGENUS";
    public static final String COLUMN_SU_FORMATION ="Formacion";
    public static final String COLUMN_SU_CONSERVATION ="CONSERVATIO";

    // Columnas de las tablas de medidas
    public static final String COLUMN_MEASUREMENTS_UNITY ="UNITATES";
    /**
     * Value and units sit in separate columns, so a measurement is written as NUMERUS plus
     * UNITATES, classified by CLASSIS and SUBCLASSIS.
     */
    public static final String COLUMN_MEASUREMENTS_VALUE ="NUMERUS";
    public  static final String COLUMN_MEASUREMENTS_TYPE ="CLASSIS";
    public  static final String COLUMN_MEASUREMENTS_SUBTYPE ="SUBCLASSIS";


    //CSS for HTML exports
    public static final String estilo = "" +
            "    body {\n" +
            "        font-family:Arial,Helvetica,sans-serif;\n" +
            "        padding: 0;\n" +
            "        margin: 0;\n" +
            "        page-break-after: always;\n" +
            "    }\n" +
            "    td {\n" +
            "        border-color: #dddddd;\n" +
            "        border-width: 1px;\n" +
            "        border-style: solid;\n" +
            "        border-collapse: collapse;\n" +
            "        background: white;\n" +
            "        padding: 6px;\n" +
            "        width: 33%;\n" +
            "        font-size:1.0em;\n" +
            "        text-align: left;\n" +
            "        vertical-align: top;\n" +
            "    }\n" +
            "    th {\n" +
            "        border-color: #dddddd;\n" +
            "        border-width: 1px;\n" +
            "        border-style: solid;\n" +
            "        border-collapse: collapse;\n" +
            "        background: white;\n" +
            "        padding: 12px;\n" +
            "        width: 16%;\n" +
            "        text-align: center;\n" +
            "        vertical-align: top;\n" +
            "        font-size:1.1em;\n" +
            "    }\n" +
            "    table {\n" +
            "        border-color: #dddddd;\n" +
            "        border-width: 1px;\n" +
            "        border-style: solid;\n" +
            "        border-collapse: collapse;\n" +
            "        background:#dddddd;\n" +
            "        padding: 0px;\n" +
            "        width: 100%;\n" +
            "    }\n" +
            "    tr {\n" +
            "        vertical-align: top;\n" +
            "    }\n" +
            "    ul {\n" +
            "        padding: 0px;\n" +
            "        list-style-type: none;\n" +
            "    }\n" +
            "    li {\n" +
            "        padding: 0px;\n" +
            "        margin-left: 0px;\n" +
            "        text-decoration: none;\n" +
            "    }\n" +
            "    p {\n" +
            "        padding: 4px;\n" +
            "    }\n" +
            "    img {\n" +
            "        vertical-align: middle;\n" +
            "    }\n";

}
