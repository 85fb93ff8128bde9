package bingo.svmlight;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** The term frequencies of a page's features. */
public class TFBuilderTest {

    /**
     * getMaxTF returns the largest weight, 5.0, not its term or position. The comparison is exact.
     */
    @Test
    public void maxTFIsTheLargestWeightWhateverItsTerm() {
        // the largest weight is on the first term, not on the last one
        assertEquals(5.0, TFBuilder.getMaxTF(Arrays.asList(
                new Feature("apple", 5), new Feature("moon", 2), new Feature("star", 1))), 0.0);
    }
}
