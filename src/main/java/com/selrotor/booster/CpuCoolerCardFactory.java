package com.selrotor.booster;

/**
 * Returns the plain card when the layout is compact and the spanned card otherwise, and ignores
 * the requested name.
 */
public class CpuCoolerCardFactory implements DonePageItemProducer {

    @Override
    public String getName() {
        return "CpuCooler";
    }

    @Override
    public DonePageCard getItem(String name) {
        DonePageCard itemRet = null;
        if (CardLayoutConfig.isCompactLayout()) {
            itemRet = new CpuCoolerPlainCard();
        } else {
            itemRet = new CpuCoolerSpannedCard();
        }
        return itemRet;
    }
}
