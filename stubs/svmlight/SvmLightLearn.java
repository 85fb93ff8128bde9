/*
 * Stand-in for the SVM-light learner (svm_learn), which the program runs through temp/train.bat
 * and which no package registry serves. It reads a samples file in SVM-light format (one
 * "label dim:value dim:value ..." line per sample, label +1 or -1), trains a linear SVM on it with
 * biojava's own trainer (org.biojava.stats.svm.SMOTrainer, linear kernel over sparse vectors) and
 * writes the model with org.biojava.stats.svm.tools.SVM_Light.writeModelFile, in the model file
 * format that SVM_Light.readModelFile reads back.
 *
 * Usage, as svm_learn: java svmlight.SvmLightLearn samples_file model_file
 * C is SVM-light's default, 1 / (mean of x.x over the samples).
 */
package svmlight;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

import org.biojava.stats.svm.SMOTrainer;
import org.biojava.stats.svm.SVMClassifierModel;
import org.biojava.stats.svm.SVMKernel;
import org.biojava.stats.svm.SimpleSVMTarget;
import org.biojava.stats.svm.SparseVector;
import org.biojava.stats.svm.tools.SVM_Light;

public class SvmLightLearn {

    public static void main(String[] args) throws Exception {
        // Exactly two arguments are accepted here, unlike svm_learn, which also takes options such
        // as -c before the file names.
        if (args.length != 2) {
            System.err.println("Usage: java svmlight.SvmLightLearn samples_file model_file");
            System.exit(2);
        }
        SVMKernel kernel = SparseVector.kernel;
        SimpleSVMTarget target = new SimpleSVMTarget();
        double squares = 0.0;
        BufferedReader in = new BufferedReader(new FileReader(args[0]));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.trim().length() == 0 || line.startsWith("#")) continue;
            SVM_Light.LabelledVector sample = SVM_Light.parseExample(line);
            // A label of 0, which svm_learn treats as an unlabelled sample for transductive
            // training, is trained here as -1.
            target.addItemTarget(sample.getVector(), sample.getLabel() > 0 ? 1.0 : -1.0);
            squares += kernel.evaluate(sample.getVector(), sample.getVector());
        }
        in.close();
        int n = target.items().size();
        if (n == 0) throw new IllegalArgumentException("no samples in " + args[0]);

        SMOTrainer trainer = new SMOTrainer();
        trainer.setC(squares > 0 ? n / squares : 1.0);
        trainer.setEpsilon(1.0e-3);
        SVMClassifierModel model = trainer.trainModel(target, kernel, null);
        SVM_Light.writeModelFile(new WritableModel(model), args[1]);
        System.out.println(n + " samples, C=" + trainer.getC() + ", threshold " + model.getThreshold()
                + ", model written to " + args[1]);
    }

    /**
     * The trained model as SVM_Light.writeModelFile needs it. That method (biojava 1.9.5) asks
     * for each support vector's alpha with the iterator over items() instead of the item, so
     * the iterator handed out here remembers its last item and getAlpha answers for it.
     */
    static class WritableModel implements SVMClassifierModel {
        private final SVMClassifierModel model;

        WritableModel(SVMClassifierModel model) { this.model = model; }

        class ItemIterator implements Iterator {
            private final Iterator items = model.items().iterator();
            Object last;
            public boolean hasNext() { return items.hasNext(); }
            public Object next() { return last = items.next(); }
        }

        public Set items() {
            return new AbstractSet() {
                public Iterator iterator() { return new ItemIterator(); }
                public int size() { return model.items().size(); }
            };
        }

        public double getAlpha(Object item) {
            return model.getAlpha(item instanceof ItemIterator ? ((ItemIterator) item).last : item);
        }

        public SVMKernel getKernel() { return model.getKernel(); }
        public double getThreshold() { return model.getThreshold(); }
        public void setThreshold(double t) { model.setThreshold(t); }
        public Set itemAlphas() { return model.itemAlphas(); }
        public void setAlpha(Object item, double alpha) { model.setAlpha(item, alpha); }
        public void addItem(Object item) { model.addItem(item); }
        public void addItemAlpha(Object item, double alpha) { model.addItemAlpha(item, alpha); }
        public void removeItem(Object item) { model.removeItem(item); }
        public void clear() { model.clear(); }
        public double classify(Object item) { return model.classify(item); }
    }
}
