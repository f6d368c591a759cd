/*
 * Tests how the text and currency runners turn bound values into the strings painted on a page:
 * numbers with grouping and precision, dates through a pattern, amounts in Chinese capital
 * numerals with or without a currency name, dropped tail zeros, text that grows onto a second
 * page, and a runner's binding to its widget. Most cases build a report model through
 * PrintEngineFixture, add widgets to its page, lay it out against one data row and read back the
 * first page's texts. The assertions read those texts by index in the order the widgets were
 * added.
 */
package kd.bos.print.core.model.widget.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.print.core.data.field.DateTimeField;
import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.ObjectField;
import kd.bos.print.core.execute.PrintEngineFixture;
import kd.bos.print.core.model.CurrencyFormat;
import kd.bos.print.core.model.designer.CurrencyObject;
import kd.bos.print.core.model.designer.CurrencyProperty;
import kd.bos.print.core.model.designer.ReportModel;
import kd.bos.print.core.model.designer.TextObject;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.widget.PWCurrency;
import kd.bos.print.core.model.widget.PWText;

/**
 * Through the widgets: numbers, dates and amounts in words as the text and currency
 * runners format them into the painters.
 */
class TextRunnerTest {

    @Test
    void formatsNumbersDatesAndAmountsInWords() throws Exception {
        ReportModel model = PrintEngineFixture.model(1900, 2770);
        TextObject number = PrintEngineFixture.text("number", 0, 0, 900, 80, "bill", "amount");
        number.setTextFormat("Number");
        number.setThousandSplit(true);
        // With grouping and precision 2 the bound 1234567.891 prints as 1,234,567.89, dropping the
        // third decimal.
        number.setPrecision(2);
        TextObject date = PrintEngineFixture.text("date", 0, 100, 900, 80, "bill", "billdate");
        date.setTextFormat("Date");
        // The pattern writes the month with a lowercase m, and the expected output for 5 March has
        // no leading zeros: 2024年3月5日.
        date.setFormat("yyyy年m月d日");
        TextObject words = PrintEngineFixture.text("words", 0, 200, 900, 80, "bill", "amount");
        words.setTextFormat("Amount");
        // Precision 2 keeps .89 of the amount, which is spelled as 捌角玖分 at the end of the words.
        words.setPrecision(2);
        CurrencyFormat upper = new CurrencyFormat();
        upper.setUppercase(true);
        upper.setShowCurrency(true);
        upper.setCurrencyCode("CNY");
        // Uppercase with the currency shown and CNY gives the 人民币 prefix checked below.
        words.setCurrencyFormat(upper);
        CurrencyObject currency = new CurrencyObject();
        currency.setId("currency");
        currency.setYLom(300);
        currency.setWidthLom(900);
        currency.setHeightLom(80);
        currency.setDatasource("bill");
        currency.setBindField("amount");
        // This widget uses a constant USD code with the prefix on, so the same amount is prefixed
        // 美元 instead.
        currency.getCurrencyProperty().setUpperLower(CurrencyProperty.UPPERCASE);
        currency.getCurrencyProperty().setCodeConstant("USD");
        currency.getCurrencyProperty().setAddPrefix(true);
        PrintEngineFixture.page(model).addChild(number);
        PrintEngineFixture.page(model).addChild(date);
        PrintEngineFixture.page(model).addChild(words);
        PrintEngineFixture.page(model).addChild(currency);

        // One row feeds all four widgets: three of them bind the same amount field and one binds
        // the date.
        List<String> texts = PrintEngineFixture.firstPageTexts(model,
                PrintEngineFixture.row("amount", new DecimalField(new BigDecimal("1234567.891")),
                        "billdate", new DateTimeField(java.sql.Timestamp.valueOf("2024-03-05 10:00:00"))));

        assertEquals("1,234,567.89", texts.get(0));
        assertEquals("2024年3月5日", texts.get(1));
        assertEquals("人民币壹佰贰拾叁万肆仟伍佰陆拾柒元捌角玖分", texts.get(2));
        assertEquals("美元壹佰贰拾叁万肆仟伍佰陆拾柒元捌角玖分", texts.get(3));
    }

    @Test
    void anAmountWithoutTailZerosKeepsItsDigits() throws Exception {
        ReportModel model = PrintEngineFixture.model(1900, 2770);
        CurrencyObject currency = new CurrencyObject();
        currency.setId("currency");
        currency.setWidthLom(900);
        currency.setHeightLom(80);
        currency.setDatasource("bill");
        currency.setBindField("amount");
        // With tail zeros ignored, 100.00 prints as 100 and not as 100.00.
        currency.setIgnoreTailZero(true);
        PrintEngineFixture.page(model).addChild(currency);

        List<String> texts = PrintEngineFixture.firstPageTexts(model,
                PrintEngineFixture.row("amount", new DecimalField(new BigDecimal("100.00"))));

        assertEquals("100", texts.get(0));
    }

    /**
     * Two records printed from copies of one currency widget in words with the currency's name: the
     * first without a currency code, the second in Hong Kong dollars, which keeps its name.
     */
    @Test
    void aRecordWithoutCurrencyCodeLeavesTheNextRecordsPrefix() {
        PWCurrency widget = new PWCurrency();
        // Lower numbers off selects the capital-numeral wording. Both records are copies of this
        // one widget, so they start from the same format description.
        widget.getFormatDescription().setLowerNumber(false);
        widget.getFormatDescription().setAddPrefix(true);

        PWCurrency first = (PWCurrency) widget.copy();
        first.setOutputValue(new ObjectField(new BigDecimal("12.5")));
        // The first copy has no currency code, so no name is printed even though the prefix is on.
        // 12.5 has no fen, so the words end in 整.
        first.formatOutput();
        PWCurrency second = (PWCurrency) widget.copy();
        second.getFormatDescription().setCurrencyCode("HKD");
        second.setOutputValue(new ObjectField(new BigDecimal("12.5")));
        // The code is set only on the second copy after copying. Its output must carry 港元 whatever
        // the first copy's formatting did.
        second.formatOutput();

        assertEquals("壹拾贰元伍角整", first.getOutputText());
        assertEquals("港元壹拾贰元伍角整", second.getOutputText());
    }

    @Test
    void adjustedTextGrowsAndContinuesOnTheNextPage() {
        StringBuilder text = new StringBuilder();
        // Builds 300 words, word0 to word299, each followed by a space: far more than fit in one
        // 80-high box.
        for (int i = 0; i < 300; i++) {
            text.append("word").append(i).append(' ');
        }
        ReportModel model = PrintEngineFixture.model(1900, 1200);
        // The note starts at y 900 on a page 1200 high, so it has little room left before the page
        // ends.
        TextObject note = PrintEngineFixture.text("note", 0, 900, 900, 80, "", text.toString());
        note.setAdjustHeight(true);
        PrintEngineFixture.page(model).addChild(note);
        PrintEngineFixture.Result result = PrintEngineFixture.layout(model,
                PrintEngineFixture.data("bill", java.util.Collections.emptyList()), null);

        assertEquals(2, result.pages.size());
        IPainter first = result.pages.get(0).getAllPainter().get(0);
        // 80 units converted as 80/254*72 is about 22.7 points; the painter must exceed that by
        // more than one point to show it grew.
        assertTrue(first.getHeight() > 80 / 254f * 72 + 1, "grown to the page end: " + first.getHeight());
        // The two pages' pieces joined must equal the whole text, so nothing is lost or repeated
        // at the break.
        assertEquals(text.toString(), result.texts(0).get(0) + result.texts(1).get(0));
    }

    @Test
    void aRunnerStaysBoundToItsWidgetWhileAnotherThreadPrintsTheSameClass() throws Exception {
        PWText mine = new PWText();
        IRunner runner = RunnerFactory.getRunner(mine);
        Thread other = new Thread(() -> RunnerFactory.getRunner(new PWText()));
        other.start();
        // Joining makes sure the other thread has already obtained its own runner before the
        // binding is checked.
        other.join();

        assertSame(mine, ((AbstractRunner<?>) runner).getOutputWidget());
    }
}
