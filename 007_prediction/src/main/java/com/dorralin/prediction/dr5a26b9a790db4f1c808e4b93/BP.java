/*
 * Scores eight nested models and feeds their eight scores as a row into one further vertex. The
 * constructor reads this model's own ordered double and string predictor names from a bundled
 * resource and indexes them by name. For each nested model, execute builds a Row in that model's
 * predictor order by looking each name up in those indexes and copying from the shared input. It
 * stores that model's score in slot k of an interim holder, then runs v1 on the holder to fill the
 * output. Field initializers build all nested models and v1 before the constructor body runs.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b93;

import com.dorralin.prediction.Row;

class BP extends BaseVertex {

  boolean sparse_in = false;
  boolean sparse_out = false;

  final String[] double_predictors;
  final String[] string_predictors;
  
  StrIntHashMap double_keys;
  StrIntHashMap string_keys;

  public String[] get_double_predictors(){
    return double_predictors;
  }

  public String[] get_string_predictors(){
    return string_predictors;
  }

  /**
   * Maps each name to its position in keys, which is also the position of its value in the input's
   * d or s.
   */
  StrIntHashMap getPredictorMap(String[] keys){
    StrIntHashMap lookup = new StrIntHashMap();
    for(int i=0; i<keys.length; i++){
      lookup.put(keys[i], i);
    }
    return lookup;
  }

  /**
   * Each nested model is built at field initialization and its predictor names are cached once,
   * since execute reads them on every call.
   */
  com.dorralin.prediction.dr5a26b9a690db4f1c808e4b80.DRModel model0 = new com.dorralin.prediction.dr5a26b9a690db4f1c808e4b80.DRModel();
  String[] doubleKeys0 = model0.get_double_predictors();
  String[] stringKeys0 = model0.get_string_predictors();

  com.dorralin.prediction.dr5a26b9a790db4f1c808e4b81.DRModel model1 = new com.dorralin.prediction.dr5a26b9a790db4f1c808e4b81.DRModel();
  String[] doubleKeys1 = model1.get_double_predictors();
  String[] stringKeys1 = model1.get_string_predictors();

  com.dorralin.prediction.dr5a26b9a790db4f1c808e4b82.DRModel model2 = new com.dorralin.prediction.dr5a26b9a790db4f1c808e4b82.DRModel();
  String[] doubleKeys2 = model2.get_double_predictors();
  String[] stringKeys2 = model2.get_string_predictors();

  com.dorralin.prediction.dr5a26b9a790db4f1c808e4b83.DRModel model3 = new com.dorralin.prediction.dr5a26b9a790db4f1c808e4b83.DRModel();
  String[] doubleKeys3 = model3.get_double_predictors();
  String[] stringKeys3 = model3.get_string_predictors();

  com.dorralin.prediction.dr5a26b9a790db4f1c808e4b84.DRModel model4 = new com.dorralin.prediction.dr5a26b9a790db4f1c808e4b84.DRModel();
  String[] doubleKeys4 = model4.get_double_predictors();
  String[] stringKeys4 = model4.get_string_predictors();

  com.dorralin.prediction.dr5a26b9a790db4f1c808e4b85.DRModel model5 = new com.dorralin.prediction.dr5a26b9a790db4f1c808e4b85.DRModel();
  String[] doubleKeys5 = model5.get_double_predictors();
  String[] stringKeys5 = model5.get_string_predictors();

  com.dorralin.prediction.dr5a26b9a790db4f1c808e4b86.DRModel model6 = new com.dorralin.prediction.dr5a26b9a790db4f1c808e4b86.DRModel();
  String[] doubleKeys6 = model6.get_double_predictors();
  String[] stringKeys6 = model6.get_string_predictors();

  com.dorralin.prediction.dr5a26b9a790db4f1c808e4b87.DRModel model7 = new com.dorralin.prediction.dr5a26b9a790db4f1c808e4b87.DRModel();
  String[] doubleKeys7 = model7.get_double_predictors();
  String[] stringKeys7 = model7.get_string_predictors();

  /**
   * v1 is built along with the models, before the constructor body, so subtasks can take it.
   */
  V1 v1 = new V1();

  public BP() throws Exception {
    // The resource holds a count followed by that many length-prefixed strings for the doubles,
    // then the same for the strings, so reads must follow this order.
    DRDataInputStream dis = new DRDataInputStream(getClass().getResourceAsStream(getResourcePath(this, "codegen_input_predictors")));
    double_predictors = new String[dis.readInt()];
    for (int i=0; i<double_predictors.length; i++){
      double_predictors[i] = dis.readString();
    }
    string_predictors = new String[dis.readInt()];
    for (int i=0; i<string_predictors.length; i++){
      string_predictors[i] = dis.readString();
    }
    dis.close();
    // The maps are built only after both arrays are filled, since they index those arrays.
    double_keys = getPredictorMap(get_double_predictors());
    string_keys = getPredictorMap(get_string_predictors());

    // v1 is the only subtask, and the eight models fill submodels in the same order as their score
    // slots in execute.
    subtasks = new BaseVertex[1];
    subtasks[0] = v1;
    
    
    submodels = new Object[8];
    submodels[0]=model0;
    submodels[1]=model1;
    submodels[2]=model2;
    submodels[3]=model3;
    submodels[4]=model4;
    submodels[5]=model5;
    submodels[6]=model6;
    submodels[7]=model7;
    
  }

  protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
    // Holds the eight nested scores, one in each of slots 0 to 7, as v1's input.
    V1_I interimOut = new V1_I();

    Row row0 = new Row();
    row0.d = new double[doubleKeys0.length];
    row0.s = new String[stringKeys0.length];

    //Fill in the numerical/double values (zeros for missing ones)
    for(int i=0; i<row0.d.length;i++){
        // Example: if this model's double names are a, b, c and model0 wants c then a, the lookups
        // give 2 and 0, so row0.d becomes in.d.get(2), in.d.get(0). If in.d.size() is 2, index 2
        // fails the size check and row0.d[0] stays 0.0.
        int j = lookUpStrIntHashMap(double_keys, doubleKeys0[i], -1);
        // A negative result means this model's input has no such name, so the nested model cannot
        // be fed and execution stops.
        if(j<0){
            throw new IndexOutOfBoundsException("Cannot find double feature: " + doubleKeys0[i]);
        }
        // Positions past the end of in.d are left at the array's default 0.0, which treats them as
        // missing.
        if(j<in.d.size()){
            row0.d[i] = in.d.get(j);
        }
    }

    for(int i=0; i<row0.s.length;i++){
        int j = lookUpStrIntHashMap(string_keys, stringKeys0[i], -1);
        if(j<0){
            throw new IndexOutOfBoundsException("Cannot find string feature: " + stringKeys0[i]);
        }
        // Unlike the doubles, strings get no size check, so in.s must reach every looked-up
        // position.
        row0.s[i] = in.s[j];
    }

    // Slot 0 of the interim holder receives model0's score, and each later slot matches its model
    // number.
    interimOut.d.set(0, model0.score(row0));


    // Rows are rebuilt for every model on every call, because each model has its own predictor
    // order and length.
    Row row1 = new Row();
    row1.d = new double[doubleKeys1.length];
    row1.s = new String[stringKeys1.length];

    //Fill in the numerical/double values (zeros for missing ones)
    for(int i=0; i<row1.d.length;i++){
        int j = lookUpStrIntHashMap(double_keys, doubleKeys1[i], -1);
        if(j<0){
            throw new IndexOutOfBoundsException("Cannot find double feature: " + doubleKeys1[i]);
        }
        if(j<in.d.size()){
            row1.d[i] = in.d.get(j);
        }
    }

    for(int i=0; i<row1.s.length;i++){
        int j = lookUpStrIntHashMap(string_keys, stringKeys1[i], -1);
        if(j<0){
            throw new IndexOutOfBoundsException("Cannot find string feature: " + stringKeys1[i]);
        }
        row1.s[i] = in.s[j];
    }

    // If a later model's name lookup throws, the scores already stored are dropped along with the
    // local interimOut.
    interimOut.d.set(1, model1.score(row1));


    Row row2 = new Row();
    row2.d = new double[doubleKeys2.length];
    row2.s = new String[stringKeys2.length];

    //Fill in the numerical/double values (zeros for missing ones)
    for(int i=0; i<row2.d.length;i++){
        int j = lookUpStrIntHashMap(double_keys, doubleKeys2[i], -1);
        if(j<0){
            throw new IndexOutOfBoundsException("Cannot find double feature: " + doubleKeys2[i]);
        }
        if(j<in.d.size()){
            row2.d[i] = in.d.get(j);
        }
    }

    for(int i=0; i<row2.s.length;i++){
        int j = lookUpStrIntHashMap(string_keys, stringKeys2[i], -1);
        if(j<0){
            throw new IndexOutOfBoundsException("Cannot find string feature: " + stringKeys2[i]);
        }
        row2.s[i] = in.s[j];
    }

    // model2's score goes to slot 2, and the same pattern holds through model7 at slot 7.
    interimOut.d.set(2, model2.score(row2));


    Row row3 = new Row();
    row3.d = new double[doubleKeys3.length];
    row3.s = new String[stringKeys3.length];

    //Fill in the numerical/double values (zeros for missing ones)
    for(int i=0; i<row3.d.length;i++){
        int j = lookUpStrIntHashMap(double_keys, doubleKeys3[i], -1);
        if(j<0){
            throw new IndexOutOfBoundsException("Cannot find double feature: " + doubleKeys3[i]);
        }
        if(j<in.d.size()){
            row3.d[i] = in.d.get(j);
        }
    }

    for(int i=0; i<row3.s.length;i++){
        int j = lookUpStrIntHashMap(string_keys, stringKeys3[i], -1);
        if(j<0){
            throw new IndexOutOfBoundsException("Cannot find string feature: " + stringKeys3[i]);
        }
        row3.s[i] = in.s[j];
    }

    interimOut.d.set(3, model3.score(row3));


    Row row4 = new Row();
    row4.d = new double[doubleKeys4.length];
    row4.s = new String[stringKeys4.length];

    //Fill in the numerical/double values (zeros for missing ones)
    for(int i=0; i<row4.d.length;i++){
        int j = lookUpStrIntHashMap(double_keys, doubleKeys4[i], -1);
        if(j<0){
            throw new IndexOutOfBoundsException("Cannot find double feature: " + doubleKeys4[i]);
        }
        // The same bounds rule as for model0 applies: names past the end of in.d reach model4 as
        // 0.0.
        if(j<in.d.size()){
            row4.d[i] = in.d.get(j);
        }
    }

    for(int i=0; i<row4.s.length;i++){
        int j = lookUpStrIntHashMap(string_keys, stringKeys4[i], -1);
        if(j<0){
            throw new IndexOutOfBoundsException("Cannot find string feature: " + stringKeys4[i]);
        }
        row4.s[i] = in.s[j];
    }

    interimOut.d.set(4, model4.score(row4));


    Row row5 = new Row();
    row5.d = new double[doubleKeys5.length];
    row5.s = new String[stringKeys5.length];

    //Fill in the numerical/double values (zeros for missing ones)
    for(int i=0; i<row5.d.length;i++){
        int j = lookUpStrIntHashMap(double_keys, doubleKeys5[i], -1);
        if(j<0){
            throw new IndexOutOfBoundsException("Cannot find double feature: " + doubleKeys5[i]);
        }
        if(j<in.d.size()){
            row5.d[i] = in.d.get(j);
        }
    }

    for(int i=0; i<row5.s.length;i++){
        int j = lookUpStrIntHashMap(string_keys, stringKeys5[i], -1);
        if(j<0){
            throw new IndexOutOfBoundsException("Cannot find string feature: " + stringKeys5[i]);
        }
        // A null in.s entry is passed through to row5 as is.
        row5.s[i] = in.s[j];
    }

    interimOut.d.set(5, model5.score(row5));


    Row row6 = new Row();
    row6.d = new double[doubleKeys6.length];
    row6.s = new String[stringKeys6.length];

    //Fill in the numerical/double values (zeros for missing ones)
    for(int i=0; i<row6.d.length;i++){
        int j = lookUpStrIntHashMap(double_keys, doubleKeys6[i], -1);
        if(j<0){
            throw new IndexOutOfBoundsException("Cannot find double feature: " + doubleKeys6[i]);
        }
        if(j<in.d.size()){
            row6.d[i] = in.d.get(j);
        }
    }

    for(int i=0; i<row6.s.length;i++){
        int j = lookUpStrIntHashMap(string_keys, stringKeys6[i], -1);
        if(j<0){
            throw new IndexOutOfBoundsException("Cannot find string feature: " + stringKeys6[i]);
        }
        row6.s[i] = in.s[j];
    }

    interimOut.d.set(6, model6.score(row6));


    Row row7 = new Row();
    row7.d = new double[doubleKeys7.length];
    row7.s = new String[stringKeys7.length];

    //Fill in the numerical/double values (zeros for missing ones)
    for(int i=0; i<row7.d.length;i++){
        int j = lookUpStrIntHashMap(double_keys, doubleKeys7[i], -1);
        if(j<0){
            throw new IndexOutOfBoundsException("Cannot find double feature: " + doubleKeys7[i]);
        }
        if(j<in.d.size()){
            row7.d[i] = in.d.get(j);
        }
    }

    for(int i=0; i<row7.s.length;i++){
        int j = lookUpStrIntHashMap(string_keys, stringKeys7[i], -1);
        if(j<0){
            throw new IndexOutOfBoundsException("Cannot find string feature: " + stringKeys7[i]);
        }
        row7.s[i] = in.s[j];
    }

    // The last nested score fills slot 7, so v1 runs only once all eight slots are set.
    interimOut.d.set(7, model7.score(row7));

    // in is only read in this method; v1 alone writes out.
    v1.run(interimOut, out);
    
  }
}
