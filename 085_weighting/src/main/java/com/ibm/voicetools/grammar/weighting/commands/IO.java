package com.ibm.voicetools.grammar.weighting.commands;

import com.ibm.voicetools.grammar.weighting.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

// Inside-outside re-estimation; the grammar has to be in CNF

public class IO {
    private PCFG pcfg=null;
    /**
     * chart[l][r] holds the cell for words l..r inclusive. Only l <= r is filled. It is rebuilt
     * for each sentence.
     */
    private IOCell[][] chart;
        
    public IO(PCFG pcfg) throws Exception {
        this.pcfg=pcfg;
        if (this.pcfg.rootWord() == null) {
          Logger.log("IO: ERROR: pcfg doesn't have a root word defined");
          throw new Exception();
        }
        // The outside pass and count update read rhs()[0] and rhs()[1] for every non-lexical rule,
        // so binary CNF rules are required.
        if (this.pcfg.isCNF() == 0) {
          Logger.log("IO: ERROR: pcfg form != CNF");
          throw new Exception();
        }
    }
    
    // main method
    public double io(String sentence, double weight) {    
        // Returns weight × ln P(sentence) and adds expected counts to the rules. An empty
        // sentence, an unknown word or a failed parse returns 0 and leaves the counts untouched.
        StringTokenizer st=new StringTokenizer(sentence);
        int nWords=st.countTokens();
        if (nWords == 0)
            return 0;
        
        String[] words = new String[nWords];
        for (int i=0; i<nWords; i++) {
            words[i] = st.nextToken();
            // Unknown words are rejected before any chart is built, so no partial counts are
            // added.
            if (!pcfg.isTerminal(words[i])) {
              Logger.log("IO: WARNING: unknown terminal word '" + words[i] + "'; ");
              Logger.log("discarding sentence '" + sentence + "'");
              return 0;
            }
        }

        //nWords x nWords array
        chart=new IOCell[nWords][nWords];
        
        double pSentence = insidePass(pcfg, words, nWords);
        if (pSentence > 0) {// if the sentence can be parsed  
          // do a backward pass and update the counts
          boolean passStatus = outsidePass(pcfg.rootWord(),nWords);
          if (passStatus) { 
            updateCounts(pSentence, weight, nWords);
            return weight * Math.log(pSentence);
          } 
          else {
            Logger.log("IO: WARNING: backward pass unsuccessful");
            return 0; // backward pass was unsuccessful
          }
        }
        else {
          Logger.log("IO: WARNING: sentence '" + sentence + "' could not be parsed"); 
          return 0; // sentence could not be parsed
        }
    }
    
    
    // INSIDE PASS
    // - fills the upper triangular chart
    // - bottom up, left to right
    private double insidePass(PCFG pcfg, String[] words, int nWords) {
        // Diagonal cells hold the lexical rules for each word. The -1 child indices mark rules
        // with no child cells.
        for (int l=0; l<nWords; l++) {
            HashSet rules=pcfg.getLHSs(words[l]);
            
            // length 1 -> terminal case
            chart[l][l]=new IOCell(); 
            
            // Iterator of lhs's
            Iterator iterator = rules.iterator(); 
            while (iterator.hasNext()) {
                Production rule=(Production)iterator.next();
                
                // enter the rule in the chart[l][l] cell
                chart[l][l].addAlpha(rule.lhsstr(), rule.weight());
                
                // this rule will be used in the length 1 case in the backward pass
                chart[l][l].addIOBookKeepingInfo(rule, -1, -1, -1, -1);
            }
        }

        // length 2 and above (non = terminal cases)
        for (int length=1; length<nWords; length++) {
            // l - start pointer of the phrase to be analyzed
            // r - end pointer of the phrase to be analyzed
            // length of the phrase = r-l+1
            for (int l=0; l<nWords-length; l++) { 
                // `length` is r-l, so the span has length+1 words. Shorter spans are filled first,
                // so every cell read below already exists.
                int r=l+length;
                IOCell ioCell=new IOCell();  // the cell to be filled
                
                // consider all possible ways to split the string
                // 1 & length, 2 & length-1, 3 & length-2, ...., length-1 & 1
                for (int len1=0; len1<length; len1++) {
                    // The left child covers len2 words and the right covers the rest. Example l=0,
                    // r=2: the splits are [0,1]+[2,2] and [0,0]+[1,2].
                    int len2=length-len1;
                    
                    // cell to be merged
                    IOCell o1=chart[l][l+len2-1];
                    IOCell o2=chart[l+len2][r];

                    // ensure that the cells to be merged have non-terminals in them
                    if (o1.numNonTerminals <= 0 ||  o2.numNonTerminals <= 0) continue;
                        
                    // get all the non-terminals from the two cells
                    // go thru all combinations
                    Set rhs1s=o1.alphaKeySet();
                    Set rhs2s=o2.alphaKeySet();
                    Iterator rhs1sIterator=rhs1s.iterator();
                    while (rhs1sIterator.hasNext()) {
                        String rhs1=(String)rhs1sIterator.next();
                        Iterator rhs2sIterator=rhs2s.iterator();
                        while (rhs2sIterator.hasNext()) {
                            String rhs2=(String)rhs2sIterator.next();
                            // search for S on the lhs of this combination and deal w/ it
                            String key=rhs1+" "+rhs2;
                            // Binary rules are looked up by their RHS string "A B", one space
                            // between the symbols.
                            HashSet lhss=pcfg.getLHSs(key);
                            if (lhss==null) continue;
                            Iterator lhssIterator=lhss.iterator();

                            // go thru each of the lhs and compute alpha and update bookkeeping info
                            while (lhssIterator.hasNext()) {
                                Production rule=(Production)lhssIterator.next();
                                // product of the inside values of the two rhs symbols and the rule weight
                                double lhsAlphaVal=o1.getAlpha(rhs1) *
                                                    o2.getAlpha(rhs2) *
                                                    rule.weight();
                                // put the lhs symbol in the cart
                                ioCell.addAlpha(rule.lhsstr(), lhsAlphaVal);

                                
                                // update book keeping info
                                ioCell.addIOBookKeepingInfo(rule,l,l+len2-1,l+len2,r);
                            }
                        }
                    }
                }
                chart[l][r]=ioCell;
            }
        }

        // read out the startSymbol alpha from the top cell
        // return 0 if the non terminal is not present
        HashMap tempMap=chart[0][nWords-1].alpha;
        // Returning 0 when the root is absent skips the outside pass for this sentence.
        if (tempMap.containsKey(pcfg.rootWord()))
            return ((Double)tempMap.get(pcfg.rootWord())).doubleValue();
        else
            return 0;
    }
    
    // OUTSIDE PASS
    // - fills the upper triangular chart
    // - top down, left to right
    private boolean outsidePass(String rootNT,int nWords) {
    	//initialize outside values of non-terminals to 0
        for (int length=nWords-1; length>=0; length--){
            // Every nonterminal in every cell gets beta 0 first. Later reads then find a value
            // even for entries that no parent reaches, and those contribute 0 counts.
            for (int l=0; l<nWords-length; l++){
            	
                int r=l+length;
                //current cell
                IOCell curCell=chart[l][r];

                // initialize betas of all NTs to 0
                Set nts=curCell.alphaKeySet();
                Iterator itr=nts.iterator();
                while (itr.hasNext()) {
                	//put 0 as the outside values of the non-terminal
                    curCell.addBeta((String)itr.next(), 0);
                }
            }
        }
        
        //pick the top-most cell and set the root non-terminal coefficient 1
        IOCell mainCell=chart[0][nWords-1];
        // Beta is 1 only for the root over the whole sentence.
        mainCell.beta.put(rootNT, new Double(1));

        // check to see if the string has at least two words and do the outside for them
        // if len=1, the root is complete with coefficient=1 and no other computation occurs
        if (nWords == 1) 
            return true; 

        // go through the book keeping info of the top cell and handle the root NT rules
        for (Iterator iter = mainCell.ioBK.iterator(); iter.hasNext();) {
            // In the top cell, only rules headed by the root spread beta. Because the root's beta
            // is 1, the parent factor is left out.
            IOBookKeeping ioBK=(IOBookKeeping)iter.next();
            Production rule=ioBK.production;

            //root rule - start with this
            if (rootNT.equals(rule.lhsstr()) ) {
                // get right hand children
                String child1=rule.rhs()[0];
                String child2=rule.rhs()[1];

                // get two child cells
                IOCell cell1=chart[ioBK.leftI][ioBK.leftJ];
                IOCell cell2=chart[ioBK.rightI][ioBK.rightJ];

                double alpha1=cell1.getAlpha(child1); 
                double alpha2=cell2.getAlpha(child2);     

                // compute the outside values for the two children -- add the values
                double beta1=alpha2*rule.weight();
                double beta2=alpha1*rule.weight();
                cell1.addBeta(child1, beta1);
                cell2.addBeta(child2, beta2);
            }
        }

        // compute the outside pass for all the remaining non-terminals
        for (int length=nWords-2; length>0; length--) {
            // Spans go from longest to shortest, so a parent's beta is complete before it is
            // pushed to its children. The loop stops at one-word spans, which have no child cells.
            for (int l=0; l<nWords-length; l++) {
                int r=l+length;
                // access the cell
                IOCell parentCell=chart[l][r];
                for (Iterator iter=parentCell.ioBK.iterator(); iter.hasNext();) {
                    // get the production rule
                    IOBookKeeping ioBK=(IOBookKeeping)iter.next();
                    Production rule=ioBK.production;
                    
                    // get the book keeping info for the parent rule and coefficients
                    double parentCoefficient = parentCell.getBeta( rule.lhs() );
                    
                    // get right hand children
                    String child1=rule.rhs()[0];
                    String child2=rule.rhs()[1];

                    // get two child cells
                    IOCell cell1=chart[ioBK.leftI][ioBK.leftJ];
                    IOCell cell2=chart[ioBK.rightI][ioBK.rightJ];

                    double alpha1=cell1.getAlpha(child1);
                    double alpha2=cell2.getAlpha(child2);

                    // compute the outside values for the two children -- add the values
                    double beta1=parentCoefficient*alpha2*rule.weight();
                    double beta2=parentCoefficient*alpha1*rule.weight();
                    cell1.addBeta(child1, beta1);
                    cell2.addBeta(child2, beta2);
                }
            }
        }
        return true;
    }
        
    // update the counts
    // sentenceProb is the probability of occurence of the sentence
    // weight is the normalization factor
    private void updateCounts(double sentenceProb, double weight, int nWords) {
        // go through each length 1 phrase
        // update the count for the rules
        for(int i=0; i<nWords; i++) {
            IOCell ioCell=chart[i][i];
            for (Iterator iter=ioCell.ioBK.iterator(); iter.hasNext();) {
                IOBookKeeping ioBK=(IOBookKeeping)iter.next();
                Production rule=ioBK.production;
                // get the new Count and update
                double betaVal=ioCell.getBeta( rule.lhs() );
                // The expected lexical count is P(rule)·β/P(sentence)·weight. Example:
                // 0.5·0.04/0.02 = 1, times weight.
                double newCount= (rule.weight()*betaVal/sentenceProb)*weight;
                rule.addCount(newCount);
            }
        }
        
        // iterate over the remaining phrases (lengths) and update the remaining counts
        for (int length=1; length<nWords; length++) {
            for (int i=0; i<nWords-length; i++) {
                    IOCell parentCell=chart[i][i+length];

                    // update book keeping information <-- bubbles up
                    for (Iterator iter=parentCell.ioBK.iterator(); iter.hasNext();) {
                        IOBookKeeping ioBK=(IOBookKeeping)iter.next();
                        Production rule=ioBK.production;
                        
                        // the parent coefficient
                        double parentCoefficient = parentCell.getBeta( rule.lhs() );
                        
                        // child nonTerminals
                        String child1=rule.rhs()[0];
                        String child2=rule.rhs()[1];

                        // child cells
                        IOCell cell1=chart[ioBK.leftI][ioBK.leftJ];
                        IOCell cell2=chart[ioBK.rightI][ioBK.rightJ];
                    
                        // inside probabilities
                        double alpha1 = cell1.getAlpha(child1);
                        double alpha2 = cell2.getAlpha(child2);
                        
                        // the new count
                        double newCount=rule.weight()*parentCoefficient*alpha1*alpha2/sentenceProb*weight;
                        
                        rule.addCount(newCount);
                    }
                }
            }
        }
                
}
