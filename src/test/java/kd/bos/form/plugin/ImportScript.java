package kd.bos.form.plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.host.HostScript;
import kd.bos.host.Seed;

/** Runs launcher lines on a fresh host seeded as the import example is (the export's demo bills, the import's seed). */
public class ImportScript {

    static {
        System.setProperty("host.resources", "examples");
    }

    /** The import template of examples/import.txt made and saved, and its Excel template downloaded (${file}). */
    public static final String[] TEMPLATE = {"open bos_importtemplate_list", "show bos_importtemplate templatetype=IMPT",
        "set bizobject demo_bill", "set name 演示引入模板", "set treeentryentity[5].isimport true",
        "set treeentryentity[6].isimport true", "set treeentryentity[7].isimport true", "set treeentryentity[12].isimport true",
        "set treeentryentity[13].isimport true", "set treeentryentity[14].isimport true",
        "set treeentryentity[4].importprop name", "op save", "item btndownload", "get ${download}"};

    /** The four bills of examples/import.txt: DB-102 with an unknown currency, DB-103 with a row missing its material. */
    public static final String BILLS = "A5=DB-101;B5=华东客户;C5=普通;D5=6.5;E5=2026-04-01;F5=M-11;G5=2;H5=CNY;I5=100.5;"
        + "F6=M-12;G6=1;H6=USD;I6=20;A7=DB-102;B7=华南客户;C7=加急;D7=7;E7=2026-04-02;F7=M-21;G7=1;H7=EUR;I7=5;"
        + "A8=DB-103;B8=华东客户;C8=普通;D8=1;E8=2026-04-03;F8=M-31;G8=3;H8=CNY;I8=9;G9=4;H9=CNY;I9=8;"
        + "A10=DB-104;B10=华南客户;C10=普通;D10=0.5;E10=2026-04-04;F10=M-41;G10=5;H10=USD;I10=50";

    public static String run(String... lines) {
        HostScript.reset();
        Seed.load("export");
        Seed.load("import");
        return HostScript.run(lines);
    }

    /** The template lines, then the template filled with the cells given and uploaded (${url}), then the lines. */
    public static String[] filled(String cells, String... lines) {
        List<String> all = new ArrayList<>(Arrays.asList(TEMPLATE));
        all.add("close");
        all.add("close");
        all.add("call kd.bos.host.HostWorkbook fill ${file} target/out/test-import.xlsx \"" + cells + "\"");
        all.add("post /attachment/upload.do?tempstorage=true file=@target/out/test-import.xlsx");
        all.add("open demo_bill_list");
        all.addAll(Arrays.asList(lines));
        return all.toArray(new String[0]);
    }

    /** The import dialog the list opens for the uploaded file, with more parameters. */
    public static String dialog(String params) {
        return "show bos_importing BillFormId=demo_bill ListName=演示单据 ServiceAppId=demo CheckRightAppId=demo Url=${url} "
            + "OpSave=save OperateKey=importdata " + params;
    }
}
