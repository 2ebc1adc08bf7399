/*
 * Contract for an object that is linked to a ViewFlow and told when it scrolls, in addition to
 * what OnViewSelectedListener requires.
 */
package unnamed;

import valmefen.babystory.activity.ViewFlow;

public interface ViewFlowCallback extends OnViewSelectedListener{
   /**
   * Links this indicator with the given ViewFlow.
   */
      void setViewFlow(ViewFlow viewflow);
      /**
     * Called when the ViewFlow scrolls.
     */
   void scrollTo(int w,int h,int oldw,int oldh);
}
