#!/bin/sh
# Trains one SVM model. bingo.svmlight.SVMModelBuilder.buildModel runs
#   temp/train.bat <temp folder> <samples file> <model file> <output file>
# and then reads the model file with SVM_Light.readModelFile. The learner is the SVM-light
# stand-in svmlight.SvmLightLearn (stubs/svmlight), run with the java on PATH. Its class path
# comes from BINGO_CLASSPATH, which SVMModelBuilder sets to the program's own class path;
# when run by hand, set BINGO_CLASSPATH (or CLASSPATH) yourself.
exec java -cp "${BINGO_CLASSPATH:-$CLASSPATH}" svmlight.SvmLightLearn "$2" "$3" > "$4" 2>&1
