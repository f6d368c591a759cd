/*
 * Maps a control type string to the reader for that type. Each reader is created on the first
 * request and that one instance is reused for every later request with the same string.
 */
package kd.bos.print.service.transform;

import java.util.HashMap;
import java.util.Map;

import kd.bos.print.service.transform.grid.DataGridReader;
import kd.bos.print.service.transform.grid.LayoutGridReader;

public class ReaderFactroy {

    private static Map<String,AbstractR1ControlReader> controlReaderFactory = new HashMap<>(16);

    private static AbstractR1ControlReader createInstance(String key){
        // The first four types match regardless of case and the rest match exactly, so "paper"
        // works while "barcode" throws. Because the cache is keyed by the raw string, "paper" and
        // "Paper" get separate instances.
        if ("Paper".equalsIgnoreCase(key)) {
            return new PaperReader();
        }

        if ("Text".equalsIgnoreCase(key)) {
            return new TextReader();
        }

        if ("RichText".equalsIgnoreCase(key)) {
            System.out.println("dsfsdfsd");
            return new RichTextReader();
        }

        if ("Image".equalsIgnoreCase(key)) {
            return new ImageReader();
        }

        if ("Barcode".equals(key)) {
            return new BarcodeReader();
        }

        if ("QRCode".equals(key)) {
            return new QRCodeReader();
        }

        if ("Header".equals(key) || "Footer".equals(key)) {
            return new HeaderFooterReader();
        }

        if ("DataGrid".equals(key)) {
            return new DataGridReader();
        }

        if ("LayoutGrid".equals(key)) {
            return new LayoutGridReader();
        }

        // The throw happens before anything is cached, so the same unknown type throws again on
        // the next call.
        throw new RuntimeException("Unknown: "+key);
    }



    /**
     * Synchronized so that concurrent first requests create only one instance per type.
     */
    public static synchronized AbstractR1ControlReader getReader(String type){
        if(!controlReaderFactory.containsKey(type)){
            controlReaderFactory.put(type,createInstance(type));
        }
        return controlReaderFactory.get(type);
    }
}
