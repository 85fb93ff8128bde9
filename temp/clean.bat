#!/bin/sh
# Removes the samples, model and output files that train.bat left in the temp folder.
# bingo.svmlight.SVMModelBuilder.buildModel runs it as: temp/clean.bat <temp folder>
rm -f "$1"/svm_*.dat "$1"/svm_*.mod "$1"/svm_*.out
