/*
 * Drives IDGenImpl with a plain SegmentSigner and with a RecordSegmentSigner over ten-number
 * segments, recording each segment release through a callback. It then checks the numbers handed
 * out, the stored signer row and the release order.
 */
package kd.bos.generator.segment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.generator.IDGen;
import kd.bos.generator.IDGenImpl;
import kd.bos.generator.common.Result;
import kd.bos.host.HostScript;

class RecordSegmentSignerTest {

    /**
     * Segments start at 0, step 1 and hold 10 numbers; fast picks the record-keeping signer, and
     * each release appends its type and a space to releases, so two releases read "INIT CRITICAL
     * ".
     */
    private static IDGen idGen(String key, boolean fast, StringBuilder releases) {
        SegmentConfig config = new SegmentConfig.Buidler().setKey(key).setInitNumber(0).setStep(1).setSegmentLength(10).build();
        return fast
            ? new IDGenImpl(key, config, new RecordSegmentSigner.Buidler().setCallbackAtRelease(t -> releases.append(t).append(' ')).build())
            : new IDGenImpl(key, config, new SegmentSigner.Buidler().setCallbackAtRelease(t -> releases.append(t).append(' ')).build());
    }

    @BeforeEach
    void reset() {
        HostScript.reset();
    }

    @Test
    void aUsedUpSegmentOfTenReleasesTheNextOneOnTheEleventhNumber() {
        StringBuilder releases = new StringBuilder();
        IDGen gen = idGen("k", false, releases);
        long last = 0;
        // Twelve single gets run past the first ten-number segment, so exactly one further
        // (critical) release follows the initial one.
        for (int i = 0; i < 12; i++) {
            last = gen.get().getCurseq();
        }
        assertEquals(12, last);
        assertEquals("INIT CRITICAL ", releases.toString());
        String out = HostScript.run("sql select fcurseq, fmaxseq, fversion from t_signer_segment where fkey = 'k'");
        // After those two releases the stored row is expected to read curseq 20, maxseq 30 and
        // version 2.
        assertTrue(out.contains("20 | 30 | 2"), out);
    }

    @Test
    void aBatchLargerThanASegmentReleasesEnoughWholeSegmentsAndRecordsAreKeptPerVersion() {
        StringBuilder releases = new StringBuilder();
        IDGen gen = idGen("r", true, releases);
        // A batch of 25 needs three ten-number segments, 0 to 30, yet one INIT release covers it:
        // curseq 25, maxseq 30.
        Result first = gen.getBy(25);
        assertEquals(25, first.getCurseq());
        assertEquals(30, first.getMaxseq());
        assertEquals(26, gen.get().getCurseq());
        HostScript.run("call kd.bos.cache.MemoryCache clearAll");
        // rebuilt from the consume records, inside the released segment: no new release
        assertEquals(27, gen.get().getCurseq());
        assertEquals("INIT ", releases.toString());
        // read returns the current number, 27, without advancing it.
        assertEquals(27, gen.read().getCurseq());
    }
}
