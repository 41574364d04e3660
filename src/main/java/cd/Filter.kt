package cd

class Filter
