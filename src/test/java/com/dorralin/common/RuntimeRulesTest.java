/*
 * Feeds hand-built parameter streams to preprocessing tasks, transformers, a modeler and helper
 * routines, then checks what they produce on small rows. Each test writes its parameters with
 * ParamWriter in the order the task's readParameters consumes them, so a change in a task's read
 * order breaks the matching test. The conversion test links two tasks: the convertor's parsed
 * conversions are handed to the feature transformer, and the spare array the convertor returns
 * feeds the transformer's date step.
 */
package com.dorralin.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorralin.common.iterable.Enumerable;
import com.dorralin.common.preprocessing.DataConvertor;
import com.dorralin.common.preprocessing.FeatureExtractor;
import com.dorralin.common.preprocessing.FeatureTransformer;
import com.dorralin.drmatrix.DenseDoubleArray;
import com.dorralin.drmatrix.DoubleArray;
import com.dorralin.drmatrix.SparseDoubleArray;
import com.dorralin.estimators.BaseModeler;
import com.dorralin.transform.util.InputUtils;
import com.dorralin.transformers.ORDCAT2;
import com.dorralin.transformers.PNIA3;
import com.dorralin.transformers.TextVectorizer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * The rules the model's vertices rest on, through the real tasks, with parameters written in the
 * layout the tasks read.
 */
class RuntimeRulesTest {

  /**
   * Builds a row from a numeric array and string values; either one may be null or empty when a
   * task reads only the other.
   */
  private static BaseDataStructure row(DoubleArray d, String... s) {
    BaseDataStructure row = new BaseDataStructure();
    row.d = d;
    row.s = s;
    return row;
  }

  private static DenseDoubleArray dense(double... values) {
    DenseDoubleArray d = new DenseDoubleArray(values.length);
    for (int i = 0; i < values.length; i++) d.set(i, values[i]);
    return d;
  }

  /**
   * Reads through get, so a sparse array's absent cells show up as whatever get returns for them.
   */
  private static double[] values(DoubleArray d) {
    double[] v = new double[d.size()];
    for (int i = 0; i < v.length; i++) v[i] = d.get(i);
    return v;
  }

  /**
   * Writes one conversion record: a leading long, the input and output column indexes, a short id,
   * a format string and a destination name.
   */
  private static ParamWriter conversion(ParamWriter w, int in, int out, int id, String fmt, String destination) throws Exception {
    return w.l(1).i(in).i(out).sh(id).str(fmt).str(destination);
  }

  @Test
  void conversionsParseNumbersTextAndDatesAndGiveNaNForMissing() throws Exception {
    // Writes the convertor header; the five conversion records follow it.
    ParamWriter w = new ParamWriter().l(1).i(5);
    conversion(w, 0, 0, 0, "", "out");            // percentage
    conversion(w, 1, 1, 2, "", "out");            // currency
    conversion(w, 2, 0, 11, "", "out");           // non-standard NA, as text
    conversion(w, 3, 0, 14, "yyyy-MM-dd", "spare");
    conversion(w, 4, 2, 0, "", "out");            // a blank value
    DataConvertor convertor = new DataConvertor();
    convertor.readParameters(w.in());
    // data_conversions is private, so reflection is used to hand the convertor's parsed
    // conversions to the transformer.
    Field conversions = DataConvertor.class.getDeclaredField("data_conversions");
    conversions.setAccessible(true);

    // Day of week from the spare date, and the hour parsed from the text of column 5.
    FeatureTransformer transformer = new FeatureTransformer();
    transformer.initConversionsMap((com.dorralin.common.preprocessing.DataConversion[]) conversions.get(convertor));
    transformer.readParameters(new ParamWriter().l(1).i(2)
        .l(1).i(3).i(3).sh(1).c('A').d(Double.NaN).str("yyyy-MM-dd")
        .l(1).i(5).i(1).sh(0).c('H').d(Double.NaN).str("yyyy-MM-dd HH:mm").in());

    // The row has six string columns, one per conversion input, and no numeric array.
    BaseDataStructure in = row(null, "2.5%", "$1,234.50", "abc", "2020-01-02", "", "2019-07-04 10:00");
    // Four numeric outputs and two string outputs, matching the output indexes the records above
    // write to.
    BaseDataStructure out = row(new DenseDoubleArray(4), new String[2]);
    DoubleArray spare = convertor.process(in, out);
    transformer.process(in, out, spare);

    assertEquals(2.5, out.d.get(0));
    assertEquals(1234.5, out.d.get(1));
    // The blank value of column 4 goes to numeric output 2 as NaN, while the text of column 2 goes
    // to string output 0 as nan.
    assertTrue(Double.isNaN(out.d.get(2)));
    assertEquals("nan", out.s[0]);
    assertEquals(737426.0, spare.get(0));     // 2020-01-02 as a day ordinal, day 1 = 0001-01-01
    assertEquals(3.0, out.d.get(3));          // a Thursday, Monday = 0
    assertEquals("10", out.s[1]);
  }

  @Test
  void ordcat2CodesKnownUnseenAndEmptyCategories() throws Exception {
    ORDCAT2 ordcat = new ORDCAT2();
    // The stored codes are shifted by 0.5 on output: b, stored as 1.0, comes out as 1.5.
    ordcat.readParameters(new ParamWriter().l(1).i(1).i(0).i(0).i(-1).sh(1).d(0.5)
        .i(1).i(2).str("a").d(0.0).str("b").d(1.0).i(0).in());
    double[] coded = new double[3];
    String[] inputs = {"b", "unseen", ""};
    for (int i = 0; i < inputs.length; i++) {
      BaseDataStructure out = row(new DenseDoubleArray(1));
      ordcat.transform(row(null, inputs[i]), out);
      coded[i] = out.d.get(0);
    }
    // An unseen category and an empty one get codes below every known code, and the two differ
    // from each other.
    assertArrayEquals(new double[] {1.5, -0.5, -1.5}, coded);
  }

  @Test
  void pnia3ImputesMissingValuesAndAddsIndicators() throws Exception {
    PNIA3 pnia = new PNIA3();
    // Two columns with imputed values 5 and 7, and the value 1e9 written last.
    pnia.readParameters(new ParamWriter().l(1).b(false).b(false).d(-9999).i(2)
        .d(1).d(1).d(5).d(7).sh(0).sh(1).sh(1).sh(0).sh(0).sh(1).d(1e9).in());
    BaseDataStructure missing = row(new DenseDoubleArray(3));
    pnia.transform(row(dense(Double.NaN, Double.NaN)), missing);
    BaseDataStructure present = row(new DenseDoubleArray(3));
    pnia.transform(row(dense(2e10, 3)), present);
    // One indicator column follows, which is 1 when a value was missing. 2e10 comes out as the 1e9
    // written last, while 3 passes unchanged.
    assertArrayEquals(new double[] {5, 7, 1}, values(missing.d));
    assertArrayEquals(new double[] {1e9, 3, 0}, values(present.d));
  }

  @Test
  void textVectorizerCountsLowercasedWordsAndBigramsOfItsVocabulary() throws Exception {
    TextVectorizer vectorizer = new TextVectorizer();
    // The vocabulary gives good index 0, day index 1 and the bigram good day index 2.
    vectorizer.readParameters(new ParamWriter().l(1).b(false).i(0).i(0).b(true).b(false).i(1).i(2)
        .sh(0).b(false).b(false).i(3).sh(0).b(false).b(false).b(false).b(false).b(false)
        .i(3).str("good").i(0).str("day").i(1).str("good day").i(2).i(0).in());
    BaseDataStructure out = row(new SparseDoubleArray(3));
    vectorizer.transform(row(null, "Good day, good!"), out);
    // Lowercasing makes Good and good the same word. The comma and the ! do not stop "Good day"
    // from counting as the bigram.
    assertArrayEquals(new double[] {2, 1, 1}, values(out.d));
  }

  @Test
  void baseModelerSelectsColumnsClipsOffsetAndCapsALogisticLinearModel() throws Exception {
    BaseModeler modeler = new BaseModeler();
    // Only columns 0 and 2 are selected, and 1.0 and -2.0 are the coefficients. 0.9 is the value
    // the second prediction is capped at.
    modeler.readParameters(new ParamWriter().l(1).b(false).b(true).ints(0, 2).d(Double.NaN).d(0.9)
        .b(false).ints().i(1).b(true).str("LinearGAM")
        .estimatorHeader().estimatorHeader().sh(0).d(0).d(0.5).doubles(1.0, -2.0).d(1.0).sh(1).in());

    // The 99 in column 1 is not selected, so it has no effect on the score.
    BaseDataStructure in = row(dense(1, 99, 0.25));
    BaseDataStructure out = row(new DenseDoubleArray(1));
    modeler.predict(in, out);
    assertEquals(VertexHelper.logistic(1.0), out.d.get(0), 1e-12);

    in.offset = 30;   // clipped to 19 before the link, then capped by right_cens
    modeler.predict(in, out);
    assertEquals(0.9, out.d.get(0));
    // The row keeps the offset it was given; the clipping applies only to the value used before
    // the link.
    assertEquals(30, in.offset);
  }

  @Test
  void nanToNumReplacesNaNAndInfinityInDenseAndSparseArrays() {
    DenseDoubleArray dense = dense(Double.NaN, Double.POSITIVE_INFINITY, 1);
    // With false, NaN becomes the given 0 and positive infinity becomes Double.MAX_VALUE.
    VertexHelper.nan_to_num(dense, 0, false);
    assertArrayEquals(new double[] {0, Double.MAX_VALUE, 1}, values(dense));

    SparseDoubleArray sparse = new SparseDoubleArray(3);
    sparse.set(0, Double.NEGATIVE_INFINITY);
    sparse.set(2, Double.NaN);
    // With true, the float limit is used, so negative infinity becomes -Float.MAX_VALUE. NaN
    // becomes the given 5, and the absent cell stays 0.
    VertexHelper.nan_to_num(sparse, 5, true);
    assertArrayEquals(new double[] {-Float.MAX_VALUE, 0, 5}, values(sparse));
  }

  @Test
  void sparseArrayAddsAConstantToAbsentCellsToo() {
    SparseDoubleArray sparse = new SparseDoubleArray(3);
    sparse.set(1, 2);
    sparse.add(1);
    // The absent cells 0 and 2 also get 1, not just the stored cell.
    assertArrayEquals(new double[] {1, 3, 1}, values(sparse));
  }

  @Test
  void featureExtractorPredictsEveryRowAfterTheLastTargetAndAllRowsWhenNoneHasOne() throws Exception {
    FeatureExtractor extractor = new FeatureExtractor();
    extractor.readParameters(new ParamWriter().l(1).str("%S").i(0).in());
    List<BaseDataStructure> rows = new ArrayList<>();
    for (int i = 0; i < 3; i++) rows.add(row(dense(100 + i)));
    List<BaseDataStructure> predicted = new ArrayList<>();
    extractor.process(Enumerable.from(rows)).forEach(predicted::add);
    // No row has a target, so every row is predicted, as the same objects in the same order.
    assertEquals(rows, predicted);
    assertEquals(3, predicted.get(2).forecast_distance);
    assertTrue(predicted.get(0).history.isEmpty());

    rows.get(0).target = 1.0;
    predicted.clear();
    extractor.process(Enumerable.from(rows)).forEach(predicted::add);
    // Row 0 now has a target, so only the rows after it are predicted, and their history holds row
    // 0.
    assertEquals(rows.subList(1, 3), predicted);
    assertEquals(102, predicted.get(1).timestamp);
    assertEquals(List.of(rows.get(0)), predicted.get(1).history);
  }

  @Test
  void inputUtilsSanitizesNamesAndResolvesCollisions() {
    // Leading and trailing spaces are dropped, and each -, . and $ becomes _.
    assertEquals("a_b_c_", InputUtils.getSanitizedColumnName(" a-b.c$ "));
    // a-b sanitizes to a_b, which is already the second column's name. The first column therefore
    // gets _1 added, and the second keeps its name.
    assertArrayEquals(new String[] {"a_b_1", "a_b"}, InputUtils.getDRColumnNames(new String[] {"a-b", "a_b"}));
  }
}
