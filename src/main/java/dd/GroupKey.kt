package dd

class GroupKey
